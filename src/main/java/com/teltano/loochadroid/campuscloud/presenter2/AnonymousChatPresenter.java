/*
 * Runs an anonymous one-to-one chat screen. onFirstStart reads the partner and own id from the
 * launching intent, restores a saved draft through EditMsgLoader and listens for upload-status
 * broadcasts. Messages for the partner come from a content-provider cursor chosen by whether the
 * own id is the visitor anonymous id. The newest row's time feeds markMessagesRead on resume and
 * pause. onPause stores the typed text as a draft, and onResume and onPause switch notification
 * suppression for the partner on and off. The nested loaders send an answer, fetch a trick
 * question or toggle a block, and each reports back to a handler here that destroys its loader and
 * reacts to the status code.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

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

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.dao.GroupChatDao;
import com.teltano.loochadroid.campuscloud.presenter.EditMsgPresenter;
import com.teltano.loochadroid.campuscloud.presenter.StringPairView;
import com.teltano.loochadroid.campuscloud.task.EditMsgLoader;
import com.teltano.loochadroid.campuscloud.view.CommentListView;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.model.server.campus.GpChatEditMsg;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.UniverseDataCache;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;

public class AnonymousChatPresenter extends CursorListPresenter<CommentListView> implements EditMsgPresenter<CommentListView>,StringPairView<CommentListView>{

	private static final String TAG = AnonymousChatPresenter.class.getSimpleName();
	/**
	 * Partner id, taken from friend.url; it is the _mid selection argument and the key for drafts,
	 * notification flags and every loader's args.
	 */
	protected String friendUserId;
	protected MediaResource friend;
	protected String myUserId;
	/**
	 * Time of the newest loaded message; null until a cursor with rows arrives, and left unchanged
	 * when a later cursor is null or empty.
	 */
	protected String lastMessageTime = null;

	/**
	 * Passes the upload_status extra to showBlockDialog, which ignores every value except 7008.
	 */
	BroadcastReceiver uploadStatusReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(TextUtils.equals(intent.getAction(),BroadcastActions.actionStatusCode)){
				String status = intent.getStringExtra("upload_status");
				showBlockDialog(status);
			}
		}
	};

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			friend = (MediaResource) intent.getSerializableExtra("chat_friend");
			myUserId =  intent.getStringExtra("my_user_id");
			// An empty partner url leads to the finish branch below instead of loading a draft.
			friendUserId = friend.url;
			if(!TextUtils.isEmpty(myUserId)){
				getView().setHint(myUserId);
			}
			getView().addComment(friend);
		}
		AppLogger.debug("ANONYINFO", new Object[]{"AnonymousChat friendId: ", friendUserId});
		if (TextUtils.isEmpty(friendUserId)) {
			AppLogger.error(TAG, "user id is empty!!!");
			getContext().finish();
		} else {
			// The type and userId entries name the draft to restore; onPause saves under the same
			// pair as prevToken and nextToken.
			Bundle data = new Bundle();
			data.putString("type",GpChatEditMsg.class.getName());
			data.putString("userId", friendUserId);
			data.putString("my_user_id",myUserId);
			// Restores any unsent draft saved for this partner in onPause.
			initLoader(R.id.id_edit_msg_restore,data,new EditMsgLoader(getContext(),this, GpChatEditMsg.class));

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastActions.actionStatusCode);
			// Registered only in the non-empty branch; onDestroy skips the receiver after an early
			// finish, which never registered it.
			getContext().registerReceiver(uploadStatusReceiver,intentFilter);
		}
	}

	@Override
	public void onRestoreState(Bundle outState) {
		super.onRestoreState(outState);
		if (friend != null) {
			outState.putSerializable("chat_friend", friend);
		}
		if(myUserId != null){
			outState.putString("my_user_id", myUserId);
		}
	}

	@Override
	public void onResume() {
		// Clears pending notifications of this kind and flags this partner, so new messages from
		// them are not notified while the chat is in the foreground; onPause undoes both.
		NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_4});
		NotifyManager.getInstance().addFlag(NotifyManager.INotification.RANDOM_ID_4, friendUserId);
		super.onResume();
		// Runs after super.onResume and uses lastMessageTime from the last cursor load, so
		// nothing is marked before the first load.
		markMessagesRead();
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered; the catch logs it so that super.onDestroy still runs.
		try {
			getContext().unregisterReceiver(uploadStatusReceiver);
		} catch (IllegalArgumentException e) {
			AppLogger.error(TAG, "receiver not registered");
		}
		super.onDestroy();
	}

	@Override
	public void onLoaded(Loader<EditMsg> loader, EditMsg editMsg) {
		// Destroying the restore loader right away makes the draft apply only once per screen
		// start.
		destroyLoader(loader.getId());
		CommentView commentView = getView().getCommentView();
		// The draft fills the box only while it is still empty, so text the user typed before the
		// load finished is kept.
		if (editMsg != null && editMsg.message != null && TextUtils.isEmpty(commentView.getEditText())) {
			commentView.setEditText(editMsg.message);
		}
	}

	@Override
	public Uri getContentUri(){
		// The visitor check here matches the isVisitor flag the nested loaders send, so reads and
		// server calls use the same mode.
		return TextUtils.equals(myUserId,LoochaSettings.getVisitorAnonymousId())? ProviderUris.URI_GPCHAT :ProviderUris.URI_GPCHAT_LOGIN;
	}

	@Override
	public String getSelection(){
		// Limits rows to messages whose _mid is the partner id from getSelectionArgs.
		return "_mid=?" ;
	}

	@Override
	public String[] getSelectionArgs(){
		return new String[]{friendUserId};
	}

	@Override
	public String getSortOrder(){
		// Messages run oldest first so the last row is the newest.
		return "_time ASC ";
	}

	@Override
    public void notifyCursorLoaded(Cursor cursor) {
        // With ascending time order, moveToLast lands on the newest message, whose _time becomes
        // the read mark.
        if(cursor != null && cursor.moveToLast()){
            lastMessageTime = cursor.getString(cursor.getColumnIndex("_time"));
        }
        getView().setData(cursor,false);
    }

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		// Returns null; this presenter's messages arrive through the cursor query described by the
		// methods above.
		return null;
	}

	@Override
	public void onPause() {
		// Marks messages read before the draft is saved and before super.onPause runs.
		markMessagesRead();
		String edittext = getView().getCommentView().getEditText();
		GpChatEditMsg editMsg = new GpChatEditMsg();
		editMsg.message = edittext;
		PagedList<EditMsg> editMsgPagedList = new PagedList<>();
		// nextToken and prevToken carry the partner id and draft type that EditMsgLoader receives
		// as userId and type in onFirstStart.
		editMsgPagedList.nextToken = friendUserId;
		editMsgPagedList.prevToken = GpChatEditMsg.class.getName();
		editMsgPagedList.items = new ArrayList<>();
		editMsgPagedList.items.add(editMsg);
		// The text is also cached under the partner id; an empty box is saved too, replacing any
		// older draft.
		UniverseDataCache.getInstance().setValue(String.valueOf(10),friendUserId,edittext);
		// Persists the one-item draft list for the own user id.
		ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntitiesWithTag(editMsgPagedList,"",null,null,null,1,null,myUserId);
		super.onPause();
		// Runs after super.onPause, so notifications for this partner resume once the chat is no
		// longer visible.
		NotifyManager.getInstance().removeFlag(NotifyManager.INotification.RANDOM_ID_4, friendUserId);
		NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.RANDOM_ID_4});
	}

	protected void markMessagesRead() {
		// Needs partner id, own id and a read mark; for example, before the first cursor load
		// lastMessageTime is null, and a value of "0" is skipped as well, so no update is sent.
		if (!TextUtils.isEmpty(friendUserId) && !TextUtils.isEmpty(lastMessageTime)
				&& !"0".equals(lastMessageTime) && !TextUtils.isEmpty(myUserId)) {
			ProcessorRegistry.getProcessor(GpChatProcessor.class).updateChat(myUserId,friendUserId, lastMessageTime);
		}
	}

	void onAnswerResult(Loader<HttpResult<GpChat>> loader,HttpResult<GpChat> httpResult){
		// Destroying the loader lets the next sendResponse call create a fresh ResponseLoader,
		// because initLoader reuses a loader that still exists under the same id.
		destroyLoader(loader.getId());
		// Status 0 clears the input; 7004 shows a toast and 7008 opens the block dialog. Any other
		// status produces no feedback.
		if(TextUtils.equals(httpResult.getStatusCode(), "0")){
			getView().clearComments();
		}else if(TextUtils.equals(httpResult.getStatusCode(), "7004")){
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.u_answered_question,0,1);
		}else if(TextUtils.equals(httpResult.getStatusCode(),"7008")){
			showBlockDialog(httpResult.getStatusCode());
		}
	}

	void onTrickResult(Loader<HttpResult<GpChat>> loader,HttpResult<GpChat> httpResult){
		// Same cleanup as onAnswerResult, so a later trick request can start a new loader.
		destroyLoader(loader.getId());
		if(TextUtils.equals(httpResult.getStatusCode(),"0")){
			getView().clearComments();
		}else if(TextUtils.equals(httpResult.getStatusCode(),"7013")){
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.no_enough_trick_questions,0,1);
		}else if(TextUtils.equals(httpResult.getStatusCode(),"7009")){
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.not_receive_message,0,1);
		}else if(TextUtils.equals(httpResult.getStatusCode(),"7001")
				|| TextUtils.equals(httpResult.getStatusCode(),"7005")){
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.have_unanswered_question,0,1);
		}else if(TextUtils.equals(httpResult.getStatusCode(),"7002")){
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.trick_reach_max,0,1);
		}else if(TextUtils.equals(httpResult.getStatusCode(), "7008")){
			showBlockDialog(httpResult.getStatusCode());
		}
	}

	void showBlockDialog(String statusCode){
		// Only 7008 opens the dialog; its positive button starts the block loader for this
		// partner.
		if(TextUtils.equals(statusCode,"7008")){
			new CustomDialog.Builder(getContext()).setTitleRes(R.string.alert_title).setMessageRes(R.string.u_block_other_cant_send_msg).setPositiveButtonRes(R.string.enable_message,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle args = new Bundle();
					args.putString("userId", friendUserId);
					args.putString("my_user_id", myUserId);
					// restartLoader replaces any block loader still held under id_block, so each
					// press sends a new request.
					restartLoader(R.id.id_block,args, new BlockUserLoader(getContext(),AnonymousChatPresenter.this));
				}
			}).setNegativeButtonRes(R.string.cancel,null).create().show();
		}
	}

	public void onBlockResult(Loader<HttpResult<Void>> loader,HttpResult<Void> httpResult){
		destroyLoader(loader.getId());
		if(TextUtils.equals(httpResult.getStatusCode(),"0")){
			// After the toggle, this reads whether the partner is now in the local block set and
			// passes that value to setCommentEnabled.
			boolean blocked = LoochaSettings.containsGroupMember("anony_block_user_set",friendUserId,myUserId);
			getView().setCommentEnabled(blocked);
		}
	}

	public static class BlockUserLoader extends NetworkDataLoader{
		public BlockUserLoader(Context context, AnonymousChatPresenter presenter) {
			super(context,presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return blockUser();
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult httpResult) {
			if(getPresenter() != null){
				((AnonymousChatPresenter)getPresenter()).onBlockResult(loader,httpResult);
			}
		}

		public Void blockUser() throws ConnectException, ResponseCodeException, ServerResponseException {
			// The block set is kept per own user id, so the same partner can be blocked under one
			// id and not under another.
			final String friendId = getArgs().getString("userId");
			final String myUserId = getArgs().getString("my_user_id");
			boolean isVisitor = TextUtils.equals(myUserId,LoochaSettings.getVisitorAnonymousId());
			// Toggles the state: a partner already in the set gets 0 and is removed, any other
			// partner gets 1 and is added. For example, a first block sends "1" and then adds the
			// partner to the set.
			int isBlocked = LoochaSettings.containsGroupMember("anony_block_user_set",friendId,myUserId)? 0 : 1;//目前策略是服务端屏蔽后再本地屏蔽
			ProcessorRegistry.getProcessor(GroupChatDao.class).updateChat(friendId,String.valueOf(isBlocked),isVisitor);
			if(isBlocked == 1){
				LoochaSettings.addToGroupSet("anony_block_user_set",friendId,myUserId);
			}else{
				LoochaSettings.removeGroupMember("anony_block_user_set",friendId,myUserId);
			}
			return null;
		}
	}

	static class ResponseLoader extends NetworkDataLoader{
		public ResponseLoader(Context context, AnonymousChatPresenter presenter) {
			super(context,presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return fetchResponse2();
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult httpResult) {
			if(getPresenter() != null){
				((AnonymousChatPresenter)getPresenter()).onAnswerResult(loader,httpResult);
			}
		}

		public GpChat fetchResponse2() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			// Reads friendUserId rather than userId, matching the key sendResponse writes.
			String friendUserId = args.getString("friendUserId");
			String messageId = args.getString("message_id");
			String option = args.getString("option");
			// The visitor flag comes from comparing the own id with the visitor anonymous id, as
			// getContentUri does.
			boolean isVisitor = TextUtils.equals(args.getString("my_user_id"), LoochaSettings.getVisitorAnonymousId());
			return  ProcessorRegistry.getProcessor(GroupChatDao.class).createChat(friendUserId,messageId,option,isVisitor);
		}
	}

	public static class TrickLoader extends NetworkDataLoader{
		public TrickLoader(Context context, AnonymousChatPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return fetchTrick();
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult httpResult) {
			if(getPresenter() != null){
				((AnonymousChatPresenter)getPresenter()).onTrickResult(loader,httpResult);
			}
		}

		public GpChat fetchTrick() throws ConnectException, ResponseCodeException, ServerResponseException {
			String friendUserId = getArgs().getString("userId");
			String myUserId = getArgs().getString("my_user_id");
			boolean isVisitor = TextUtils.equals(myUserId,LoochaSettings.getVisitorAnonymousId());
			// Asks for a trick question for the partner on behalf of the own id.
			return ProcessorRegistry.getProcessor(GroupChatDao.class).fetchChat(friendUserId, myUserId, isVisitor);
		}
	}
	@Override
	public void sendResponse(String messageId,String option) {
		Bundle args = new Bundle();
		args.putString("friendUserId", friendUserId);
		args.putString("message_id", messageId);
		args.putString("option", option);
		args.putString("my_user_id", myUserId);
		// Uses initLoader; onAnswerResult destroys the loader, so only a response still in flight
		// stops a second one from starting.
		initLoader(R.id.id_response, args, new ResponseLoader(getContext(), this));
	}

	@Override
	public void onResult(int actionId) {
		switch (actionId){
			case R.id.id_campus_register:{
				Intent intent = new Intent(getContext(), ActCampusRegisterAndLogin.class);
				getContext().startActivity(intent);
				break;
			}
			case R.id.id_trick:{
				// Skips the request while a trick loader still exists, so repeated taps before
				// onTrickResult send only one request.
				if(getContext().getSupportLoaderManager().getLoader(R.id.id_trick) == null){
					Bundle args = new Bundle();
					args.putString("userId", friendUserId);
					args.putString("my_user_id", myUserId);
					initLoader(R.id.id_trick, args, new TrickLoader(getContext(), this));
				}
				break;
			}
			case R.id.id_match:{
				Intent intent = new Intent(getContext(),ActAnonymousMain.class);//匹配用户不传my_user_id
				intent.putExtra("rematch", true);
				getContext().startActivity(intent);
				// The chat screen closes after the rematch screen is started.
				getContext().finish();
				break;
			}
			case R.id.id_enter:{
				Intent i = new Intent(getContext(),ActNewMain.class);
				getContext().startActivity(i);
				getContext().finish();
				break;
			}
			case R.id.id_block:{
				Bundle args = new Bundle();
				args.putString("userId", friendUserId);
				args.putString("my_user_id", myUserId);
				// Unlike the dialog path, this uses initLoader, so it does nothing new while a
				// block loader under id_block still exists.
				initLoader(R.id.id_block, args, new BlockUserLoader(getContext(), this));
				break;
			}
		}
	}
}
