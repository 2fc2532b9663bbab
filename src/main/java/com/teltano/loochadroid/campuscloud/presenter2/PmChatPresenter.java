/*
 * Presenter for a one-to-one chat screen. The friend comes from the launching intent, a draft is
 * restored through EditMsgLoader, and a receiver listens for send-error broadcasts. Rows come from
 * a cursor over personal messages for that friend, sorted by time ascending. onCursorLoaded
 * records the first and last times: earliestTime drives network paging and latestTime drives
 * read-marking and clearing. chatType, exposed as getCount, picks the chat variant and is passed
 * as a string to the processor calls. Server actions run as NetworkDataLoaders whose callbacks
 * destroy their loader and map status codes to toasts.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.presenter.CampusFeedView;
import com.teltano.loochadroid.campuscloud.presenter.EditMsgPresenter;
import com.teltano.loochadroid.campuscloud.task.EditMsgLoader;
import com.teltano.loochadroid.campuscloud.task.ShareMessageTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.view.PMSendView;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.CursorDataLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.model.server.campus.PMEditMsg;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.UniverseDataCache;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class PmChatPresenter<V extends PMSendView> extends CursorListPresenter<V> implements EditMsgPresenter<V>,CampusFeedView<V> {
	private static final String TAG = PmChatPresenter.class.getSimpleName();
	protected String friendId;
	protected MediaResource friend;
	private FriendRequestTask friendRequestTask;
	private CloseFriendRequestTask forwardTask;
	private CustomDialog dialog;
	/**
	 * Starts at 0 and changes only in onResult; 0 enables the send-error dialog, and 2 picks the
	 * accost message for code "4009".
	 */
	private int chatType = 0;


	protected boolean loaded = false;


	@Override
	public void onFirstStart() {
		super.onFirstStart();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			this.friend = (MediaResource) intent.getSerializableExtra("chat_friend");
			// friendId is taken from the friend's url field and keys every query, flag and cache
			// entry below.
			this.friendId = friend.url;
			((PMSendView) getView()).showPhoto(friend);
		}
		if(TextUtils.isEmpty(this.friendId)){
			AppLogger.debug(TAG,"user id is empty!!!");
		}else {
			// The receiver is registered only when friendId is non-empty, and onDestroy
			// unregisters it under the same condition.
			IntentFilter filter = new IntentFilter(
					BroadcastActions.pmErrorAction);
			getContext().registerReceiver(friendReceiver,
					filter);
			Bundle args = new Bundle();
			args.putString("type", PMEditMsg.class.getName());
			args.putString("userId", this.friendId);
			// initLoader rather than restartLoader, so the draft restore is not rerun while the
			// loader exists; onLoaded destroys it after use.
			initLoader(R.id.id_edit_msg_restore, args, new EditMsgLoader(getContext(), this, PMEditMsg.class));
		}
	}

	@Override
	public void onAfterStart() {
		// Calls super.refreshData directly, which bypasses this class's remapped refreshData; it
		// refreshes only while not yet initialized.
		if (!initialized) {
			if (shouldRefreshOnStart()) {
				super.refreshData();
			}
		}
		if (shouldLoadOnStart()) {
			initialized = true;
		}

		if(cursorLoader == null ){
			// Created lazily once and reused, so later starts reattach the same loader under
			// cursorLoaderId.
			cursorLoader = new CursorDataLoader(getContext(),this);
		}
		initLoader(cursorLoaderId, null, cursorLoader);
	}

	@Override
	public void onNewIntent(Intent intent) {
		((PMSendView) this.getView()).setData(null, false);
		initLoader3();
	}

	@Override
	public void onResume() {
		NotifyManager.getInstance().cancelNotifications( new int[]{NotifyManager.INotification.RANDOM_ID_1});
		// The flag added here is removed in onPause, so it is set for friendId only while the
		// screen is resumed.
		NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_1,friendId);
		super.onResume();
		// Has no effect before the first cursor load, because latestTime is still null then.
		markMessagesRead();
		NotificationUtils.getInstance().clearChatNotification();
	}

	@Override
	public void onDestroy() {
		destroyLoaders();
		if (!TextUtils.isEmpty(this.friendId)) {
			// Same condition as registration; unregistering a receiver that was never registered
			// throws IllegalArgumentException.
			getContext().unregisterReceiver(friendReceiver);
		}
		super.onDestroy();
	}

	/**
	 * refreshData and loadMore are swapped on purpose: the list is sorted oldest first, so pulling
	 * for more means fetching older pages.
	 */
	@Override
	public void refreshData() {
		super.loadMore();
	}

	@Override
	public void loadMore() {
		super.refreshData();
	}

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		// An empty friendId returns 0 without a network call; otherwise the oldest shown time
		// (null before any cursor load) and chatType go to countMessagesBy.
		return TextUtils.isEmpty(friendId) ? 0 : ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).countMessagesBy(getRefreshMode(), friendId,earliestTime,String.valueOf(getCount()));
	}

	@Override
	public Uri getContentUri() {
		return ProviderUris.URI_PERSONAL_MESSAGE;
	}

	@Override
	public String getSelection() {
		return "_other_id=? AND _message_type IN (?,?) AND _extra_mcontent_type <>? AND _extra_mcontent_type <>? ";
	}

	@Override
	public String[] getSelectionArgs() {
		// The five values fill the five placeholders in order: friendId, two allowed message
		// types, and two excluded content types.
		return new String[]{friendId,String.valueOf(0),String.valueOf(2),String.valueOf(4),String.valueOf(36)};
	}

	@Override
	public int getCount() {
		// Returns the chat variant, not a row count.
		return this.chatType;
	}

	@Override
	public void showEmpty() {

	}

	@Override
	public void addItem(MediaResource mediaResource, String hint, ArrayList<Object> objects, boolean friend) {
		// Each request kind allows one task at a time: a new one starts only if none exists or the
		// previous one is FINISHED, otherwise a toast is shown.
		if (friend) {//接受为亲友
			if (forwardTask == null
					|| forwardTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
				forwardTask = new CloseFriendRequestTask(hint, objects);
				forwardTask.executeCloseFriendRequest(new String[]{mediaResource.url});
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT);
			}
		}else{
			if (friendRequestTask == null
					|| friendRequestTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
				friendRequestTask = new FriendRequestTask(mediaResource.url,0,hint,objects);
				friendRequestTask.executeFriendRequest();
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(),
						R.string.friend_request_sending, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void showText(String other_id) {
		ArrayList<String> exist_friend_ids = new ArrayList<>();
		exist_friend_ids.add(other_id);
		Intent pickIntent = new Intent(getContext(), ActCampusChatRoomFriendsSelect.class);
		pickIntent.putStringArrayListExtra("exist_friend_ids", exist_friend_ids);
		pickIntent.putExtra("hide_my_chat_room", true);
		pickIntent.putExtra("from_personal_chat",true);
		// Request code 63 is handled in onActivityResult, which opens the created group and
		// finishes this screen.
		CampusActivityManager.startForResultIfAllowed((Activity) getContext(), pickIntent, 63);
	}

	@Override
	public void hideLoading() {
		Loader loader = getContext().getSupportLoaderManager().getLoader(R.id.id_trick);
		// Starts ToggleTrickTask only when no loader with this id exists; onTrickToggled destroys
		// it, so taps while one runs are ignored.
		if(loader==null) {
			Bundle args = new Bundle();
			args.putString("userId", this.friendId);
			restartLoader(R.id.id_trick, args, new ToggleTrickTask(getContext(),this));
		}
	}

	@Override
	public void showPair(String message_id, String option) {
		Bundle args = new Bundle();
		args.putString("userId", this.friendId);
		args.putString("message_id",message_id);
		args.putString("option",option);
		// restartLoader replaces any pending response under the same id with this one.
		restartLoader(R.id.id_response, args, new SendResponseTask(getContext(),this));
	}

	@Override
	public void onResult(int type) {
		// The same type is a no-op; a new type updates the view and reloads.
		if (this.chatType != type) {
			this.chatType = type;
			((PMSendView) this.getView()).setTextCount(type);
			initLoader3();
		}
	}

	@Override
	public String getSortOrder() {
		// With ascending order the first row holds the earliest time and the last row the latest,
		// which onCursorLoaded relies on.
		return "_time ASC ";
	}

	protected String earliestTime = null;
	protected String latestTime = null;

	@Override
	public void onCursorLoaded(Cursor cursor) {
		// Both are reset so an empty or null cursor leaves them null; rows timed "100" and "250"
		// give earliestTime "100" and latestTime "250".
		earliestTime = null;
		latestTime = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				earliestTime = cursor.getString(cursor.getColumnIndex("_time"));
			}
			if(cursor.moveToLast()){
				latestTime = cursor.getString(cursor.getColumnIndex("_time"));
			}
		}
		((PMSendView) getView()).setData(cursor, false);
	}

	@Override
	public void onPause() {
		markMessagesRead();
		// The draft is stored on every pause, even when empty, so an emptied editor overwrites an
		// older draft.
		String editText = (((PMSendView) getView()).getEditor()).getEditText();

			PMEditMsg msg = new PMEditMsg();
			msg.message = editText;
			PagedList editMsgPagedList = new PagedList<>();
			// nextToken and prevToken carry the same friendId and PMEditMsg type name that
			// onFirstStart passes to EditMsgLoader as userId and type.
			editMsgPagedList.nextToken = friendId;
			editMsgPagedList.prevToken = PMEditMsg.class.getName();
			editMsgPagedList.items = new ArrayList<>();
			editMsgPagedList.items.add(msg);
			ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(editMsgPagedList,
					"", null, null, null, 1, null);
			// The text is also kept in UniverseDataCache under key "0" and friendId.
			UniverseDataCache.getInstance().setValue(String.valueOf(0),friendId,editText);
		super.onPause();
		NotifyManager.getInstance().removeFlag(NotifyManager.INotification.RANDOM_ID_1,friendId);
		NotifyManager.getInstance().cancelNotifications( new int[]{NotifyManager.INotification.RANDOM_ID_1});
	}

	protected void markMessagesRead(){
		// Skips a null, empty or "0" latestTime, so only a real last-message time is sent with the
		// chat variant.
		if(!TextUtils.isEmpty(friendId)&&!TextUtils.isEmpty(latestTime)&&!"0".equals(latestTime)){
			ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).cacheMessage(friendId,latestTime,String.valueOf(getCount()));
		}
	}

	@Override
	public void onSaveState(Bundle bundle) {
		super.onSaveState(bundle);

		// Saved under "friend", while onFirstStart reads the friend from the intent extra
		// "chat_friend".
		bundle.putSerializable("friend", friend);
	}

	@SuppressWarnings(value = { "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Conversation types 9 and 10 share the content buffer through ShareMessageTask; any
			// other type forwards the content's sync items.
			if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
				ArrayList<String> friends = data.getStringArrayListExtra("chat_friend_list");
				MContentBean mcontent = (MContentBean) data.getSerializableExtra("message_content");
				int conversationType = data.getIntExtra("conversation",0);
				if (friends != null && !friends.isEmpty()) {
					// Content is shared only when mcontent is present.
					if (mcontent != null && (conversationType == 9 || conversationType == 10)) {
						//发送串
						(new ShareMessageTask(friends, mcontent.contentBuffer))
								.execute(1, new Void[0]);
					} else {
						//批量转发消息
						if (mcontent != null) {
							List<Object> beans = mcontent.getSyncItems();
							if (!beans.isEmpty()) {
								forwardMessages(friends, beans);
							}
						}
					}
				}
			}else if(requestCode == 63){
				//创建群
				String group_id = data.getStringExtra("group_Id");
				// Request 63 is acted on whatever the result code, but only when a non-empty group
				// id comes back.
				if(!TextUtils.isEmpty(group_id)){
					Intent intent = new Intent(getContext(), ActChatRoom.class);
					intent.putExtra("group_Id", group_id);
					CampusActivityManager.startIfAllowed(getContext(), intent);
					getContext().finish();
				}
			}
		}
	}

	/**
	 * Builds one MessageSent of type 0 with every id as a receiver, submitting only when receivers
	 * and beans are both non-empty.
	 */
	public static void forwardMessages(ArrayList<String> friendIds, List<Object> beans) {
		MessageSent messageSent = new MessageSent();
		messageSent.type = 0;
		for (String id : friendIds) {
			messageSent.enterpriseId = "1";
			messageSent.addReceiver(id);
		}
		if (!messageSent.receivers.isEmpty()&& !beans.isEmpty()) {
			UploadManager.getInstance().submit(messageSent, beans,new UploadListener() {
				@Override
				public void onSuccess(int status) {
				}

				@Override
				public void onResult(int status) {
					Context context = BaseApplication.getInstance();
					// Status 0 and -1 each show a toast; other statuses show nothing.
					if (status == 0) {
						ToastHelper.showToast(context, context.getString(R.string.message_forward_success), Toast.LENGTH_SHORT);
					}else if (status == -1) {
						ToastHelper.showToast(context, context.getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
					}
				}
			});
		}
		// Runs whether or not anything was submitted, so the caller's list is always empty on
		// return.
		beans.clear();
	}

	@Override
	public void clearItems() {//确认清除聊天
		// A null latestTime means no rows were loaded, so the toast replaces the confirmation
		// dialog.
		if(latestTime!=null) {
			CustomDialog dialog = new CustomDialog.Builder(this.getContext())
					.setTitle(R.string.alert_title)
					.setMessage(R.string.if_clear_all_pm)
					.setPositiveButton(R.string.clear_up, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConversationCache conversationCache = new ConversationCache();
							conversationCache.id = friendId;
							// Category is 0 for chatType 0 and 7 otherwise; the time is the last
							// shown message time parsed to a long.
							conversationCache.category = getCount() == 0 ? 0 : 7;
							conversationCache.setTime(ValueParser.toLong(latestTime));
							List<Object> beans = new ArrayList<Object>();
							beans.add(conversationCache);
							UploadManager.getInstance().submit(beans);
						}
					}).setNegativeButton(R.string.cancel, null).create();
			dialog.show();
		}else {
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.delete_all_with_no_message, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onLoaded(Loader<EditMsg> loader, EditMsg bean) {
		destroyLoader(loader.getId());
		PMSendEditorView sendEditor = ((PMSendView) getView()).getEditor();
		// The draft is applied only when the editor is empty, so text typed before the load
		// finishes is kept.
		if (bean != null && bean.message != null && TextUtils.isEmpty(sendEditor.getEditText())) {
			sendEditor.setEditText(EmojiSpanParser.parse(bean.message,getContext()));
		}
	}

	void onTrickToggled(Loader<HttpResult<Void>> loader, HttpResult<Void> temp) {
		destroyLoader(loader.getId());
		// Status "0" clears the input; any other code goes to handleErrorCode, whose return value
		// is not used here.
		if(TextUtils.equals(temp.getStatusCode(),"0")){
			((PMSendView) getView()).clearInput();
		}else{
			handleErrorCode(temp.getStatusCode());
		}
	}

	void onTrickAnswered(Loader<HttpResult<Void>> loader, HttpResult<Void> temp) {
		destroyLoader(loader.getId());
		if(TextUtils.equals(temp.getStatusCode(),"0")){
			((PMSendView) getView()).clearInput();
		}else{
			handleErrorCode(temp.getStatusCode());
		}
	}

	/**
	 * Returns true when the code maps to a toast and false for unknown codes, which show nothing.
	 */
	boolean handleErrorCode(String code){
		boolean result = true;
		if(TextUtils.equals(code,"7013")){
			ToastHelper.showToast(BaseApplication.getInstance(),R.string.no_enough_trick_questions, Toast.LENGTH_SHORT, 1);
		}else if(TextUtils.equals(code,"4010")) {
			ToastHelper.showToast(BaseApplication.getInstance(),R.string.have_unanswered_question, Toast.LENGTH_SHORT, 1);
		}else if(TextUtils.equals(code,"4009")){
			ToastHelper.showToast(BaseApplication.getInstance(),getCount() == 2?
					R.string.accost_trick_reach_max:R.string.pm_trick_reach_max, Toast.LENGTH_SHORT, 1);
		}else if(TextUtils.equals(code,"4003")) {
			//删除好友关系
			ProcessorRegistry.getProcessor(FriendProcessor2.class).applyStickState(friendId);
			// Code "4003" also updates friend state for friendId through FriendProcessor2 before
			// the toast.
			ToastHelper.showToast(BaseApplication.getInstance(),R.string.pm_send_error_message, Toast.LENGTH_SHORT,1);
		}else if(TextUtils.equals(code,"4006")){
			ToastHelper.showToast(BaseApplication.getInstance(),R.string.u_answered_question, Toast.LENGTH_SHORT, 1);
		}else if(TextUtils.equals(code,"4004")){
			ToastHelper.showToast(getContext(),R.string.cannot_answer_trick, Toast.LENGTH_SHORT, 1);
		}else{
			result = false;
		}
		return result;
	}

	private BroadcastReceiver friendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reacts only in chat variant 0 and only when the broadcast's friendUserId equals
			// friendId.
			if (BroadcastActions.pmErrorAction.equals(action)&&getCount() == 0) {//私信聊天
				String userId = intent.getStringExtra("friendUserId");
				if (userId != null && userId.equals(friendId)) {
					// The dialog is built once and reused for later broadcasts.
					if (dialog == null) {

						dialog = new CustomDialog.Builder(getContext())
								.setTitle(R.string.menu_dialog_default_title)
								.setMessage(R.string.pm_send_error_message)
								.setPositiveButton(R.string.do_action,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Sends a friend request to friendId with no hint or
												// extra objects.
												new FriendRequestTask(friendId,0,null,null).executeFriendRequest();

											}
										})
								.setNegativeButton(R.string.not_doing,null).create();
					}
					dialog.show();
				}
			}
		}
	};

	/**
	 * Reads userId from its args and reports through getPresenter, which is null-checked, to
	 * onTrickToggled.
	 */
	static class ToggleTrickTask extends NetworkDataLoader {

		public ToggleTrickTask(Context context, PmChatPresenter presenter) {
			super(context, presenter);
		}


		public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			String userId = args.getString("userId");
			// A friend gets a personal-message trick, anyone else an accost trick.
			if(ProcessorRegistry.getProcessor(FriendProcessor2.class).isFriend(userId)) {//取消恶搞好友
				ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).readMessage(userId);
			}else {//添加恶搞好友
				ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).flagMessage(userId);
			}
			return null;
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult temp) {
			if (getPresenter() != null) {
				((PmChatPresenter) getPresenter()).onTrickToggled(loader,temp);
			}
		}
	}

	/**
	 * Sends the chosen option for message_id to userId, and its result reaches onTrickAnswered,
	 * which destroys the loader.
	 */
	static class SendResponseTask extends NetworkDataLoader {

		public SendResponseTask(Context context, PmChatPresenter presenter) {
			super(context, presenter);
		}


		public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			String userId = args.getString("userId");
			String message_id = args.getString("message_id");
			String option = args.getString("option");
			ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).forwardMessage(userId,message_id,option);
			return null;
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult temp) {
			if (getPresenter() != null) {
				((PmChatPresenter) getPresenter()).onTrickAnswered(loader,temp);
			}
		}
	}
}
