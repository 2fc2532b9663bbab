/*
 * Message editor for anonymous chat whose presenter, VcardSender, sends only to the first selected
 * receiver. It submits either a business-card attachment or the given data through UploadManager.
 * Push-to-talk is always turned off. The card option is off whenever the target is the visitor's
 * own anonymous id. After a send it notifies the callback and resets the editor.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.mvp.presenter.MessagePresenter;
import com.teltano.mvp.presenter.ReceiverPresenter;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GpChatCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.view.SelectableFileListView;
import com.teltano.presenter.ReceiverMessagePresenter;

import java.util.List;

public class AnonymousChatSendEditorView extends PMSendEditorView {

	@Override
	protected MessagePresenter createEditorPresenter() {
		// Uses the same VcardSender presenter that newEditorPresenter builds.
		return newEditorPresenter();
	}
	public AnonymousChatSendEditorView(Context context) {
		super(context);
	}

	public AnonymousChatSendEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnonymousChatSendEditorView(Context context, AttributeSet attrs,
									   int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ReceiverPresenter newEditorPresenter() {
		return new AnonymousChatSendEditorView.VcardSender();
	}

	public static class VcardSender extends ReceiverMessagePresenter<Context, SelectableFileListView> {
		private String targetUserId;

		@Override
		public void onFirstStart() {
			super.onFirstStart();
			// Checked on first start and again in setTargetUserId, so the card option stays in
			// step with whichever target id was set last.
			getView().setPttEnabled(false);
			if(TextUtils.equals(targetUserId,LoochaSettings.getVisitorAnonymousId())){
				getView().setVcardEnabled(false);
			}else{
				getView().setVcardEnabled(true);
			}
		}

		@Override
		public void onSendStart() {
			// Only logged-in users may send a card; others get a dialog whose positive button
			// opens login, and nothing is sent.
			if (!LoochaSettings.isLoggedIn()) {
				new CustomDialog.Builder(getContext())
						.setTitleRes(R.string.alert_title)
						.setMessageRes(R.string.only_login_user_use_vcard)
						.setPositiveButtonRes(R.string.login_now,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CampusActivityManager.startLogin(getContext());
									}
								}).setNegativeButtonRes(R.string.cancel,null).create().show();


			} else {
				// With no receivers selected, nothing is sent and no callback fires.
				if (receivers.size() > 0) {
					GpChatCache gpChatCache = new GpChatCache();
					MediaResource mediaResource = receivers.get(0);
					gpChatCache.friendId = mediaResource.url;
					gpChatCache.friendName = mediaResource.name;
					gpChatCache.friendAvatar = mediaResource.extra;
					gpChatCache.userId = targetUserId;
					gpChatCache.attach = new MAttach();
					// The message is marked only by this attachment type; its other fields come
					// from the first receiver's url, name and extra.
					gpChatCache.attach.type = 1024L;
					UploadManager.getInstance().submit(gpChatCache, null);
					if (callback != null) {
						callback.onMessageSent();
					}
					resetAndNotify();
				}
			}
		}

		/**
		 * 校园圈闲聊传递目标用户的loochaId
		 * @param targetUserId
		 */
		public void setTargetUserId(String targetUserId) {
			this.targetUserId = targetUserId;
			if(TextUtils.equals(targetUserId,LoochaSettings.getVisitorAnonymousId())){
				getView().setVcardEnabled(false);
			}else{
				getView().setVcardEnabled(true);
			}
		}

		@Override
		public void sendToReceivers(List data) {
			if (receivers.size() > 0) {
				GpChatCache gpChatCache = new GpChatCache();
				MediaResource mediaResource = receivers.get(0);
				gpChatCache.friendId = mediaResource.url;
				gpChatCache.friendName = mediaResource.name;
				gpChatCache.friendAvatar = mediaResource.extra;
				gpChatCache.userId = targetUserId;
				// Passed to submitAnonymous as true when the target equals the visitor's own
				// anonymous id.
				boolean isRmove = TextUtils.equals(targetUserId,LoochaSettings.getVisitorAnonymousId());
				UploadManager.getInstance().submitAnonymous(gpChatCache, data,isRmove, null);
				if (callback != null) {
					callback.onMessageSent();
				}
				resetAndNotify();
			}
		}
	}
}
