/*
 * Chat room screen on top of ChatBaseActivity, with pull-to-refresh turned off and a new
 * ChatRoomPresenter2 as its presenter. Through the CommentCursorView callbacks, scrollToId gives
 * the room's group id to the send editor and keeps it for the clear-history dialog.
 * setCommentsEnabled adds or removes the jump popup item, and selecting that item passes its id on
 * to the presenter's onResult. showCommentAt fills or clears the reply text.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.ChatRoomSendEditorView;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.campuscloud.presenter.SelectableView;
import com.teltano.loochadroid.campuscloud.presenter2.ChatRoomPresenter2;
import com.teltano.loochadroid.campuscloud.view.CommentCursorView;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.adapter.AdapterChatBase;
import com.teltano.loochadroid.ui.adapter.AdapterChatRoomMessage;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.presenter.ReceiverPresenter;

/***
 * 聊天室
 * 
 */
public class ActChatRoom extends ChatBaseActivity implements
		ReceiverPresenter.ReceiverCallback,
		CommentCursorView {
	/**
	 * Each call builds a new ChatRoomPresenter2; createPresenterBuilder returns this same result,
	 * so the base class uses this presenter.
	 */
	protected SelectableView<CommentCursorView> createPresenter() {
		return new ChatRoomPresenter2();
	}

	@Override
	protected ItemPresenter createPresenterBuilder() {
		return createPresenter();
	}

	@Override
	public CommentView getCommentView() {
		return super.getCommentViewBase();
	}

	@Override
	protected int getSendEditorLayout() {
		return R.layout.layout_chat_room_send_editor;
	}

	@Override
	protected void onInitData() {
		
	}

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public void onMenuItemSelected2(int actionId) {
		// Only the jump item is handled and every other id is ignored; the cast holds because the
		// presenter comes from createPresenter.
		if (actionId == R.id.id_jump) {
			((SelectableView) getPresenter())
					.onResult(actionId);
		}
	}

	@Override
	protected AdapterChatBase createAdapter() {
		return new AdapterChatRoomMessage(this);
	}

	@Override
	protected void showClearDialog() {
		// An empty list shows a toast instead of the confirmation dialog, so there is never a
		// prompt to clear nothing.
		if (adapter.getCount() <= 0) {
			ToastHelper.showToast(this, getString(R.string.str_no_chat_in_chatroom), Toast.LENGTH_SHORT);
		} else {
			new CustomDialog.Builder(this).setTitleRes(R.string.reminder)
					.setMessageRes(R.string.confirm_del)
					.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Confirming calls clearRoomMessages with false for the current
									// groupId; if scrollToId has not run yet, groupId is still 0.
									ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).clearRoomMessages(String.valueOf(groupId),false);
								}
					}).setNegativeButtonRes(R.string.cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}
	/**
	 * Written only by scrollToId and read by the clear dialog's confirm button.
	 */
	private long groupId;
	@Override
	public void scrollToId(long groupId) {
		((ChatRoomSendEditorView)editorView).setGroupId(groupId);
		this.groupId = groupId;
	}

	@Override
	public void showCommentAt(String nickName, int start, int end) {
		// A null or empty nickname clears the reply text; otherwise the name is inserted over the
		// range start to end.
		if(TextUtils.isEmpty(nickName)){
			setReplyText("");
		}else{
			insertReplyText(nickName, start, end);   
		}
	}

	@Override
	public void setCommentsEnabled(boolean enable) {
		// Disabling removes the jump item, and enabling adds it back with the chat room icon; this
		// is the one item onMenuItemSelected2 acts on.
		if(!enable){
			removePopupItem(R.id.id_jump);
		}else{
			addPopupItem(R.id.id_jump, null, R.drawable.ic_chat_room, 0);
		}
	}
	

}
