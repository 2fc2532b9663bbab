/*
 * Lists friend-related message rows and lets the user act on each. bindView turns a row into a
 * PersonalMessageCacheBean, choosing the message text and the action button's label and enabled
 * state from the message and extra types and up to four state columns. Tapping that button runs
 * onFriendAction: incoming requests are answered with a FriendResponse sent through UploadManager
 * under a progress dialog, and FriendRequestCallback then toasts the outcome and may forward the
 * message; other rows open AddFriendWithVoiceDialog, whose dismissal starts a friend or
 * close-friend request for pendingFriendId. Long-press shows a delete menu through prepareDialog.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.PmConversation;
import com.teltano.loochadroid.cachebean.PersonalMessageCacheBean;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class AdapterNewFreinds extends AbstractCampusAdapter implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnLongClickListener{

	/**
	 * Built once per row view in newView and stored as the tag of both the row and its group view,
	 * so onClick can reach the avatar from the group.
	 */
	public static class ViewHolder{
    	public View group;
    	public AvatarHolder avatar;
    	public MessageItemHolder action;
    	public TextView name;
    	public TextView message;
    	public TextView arrow;
    	public View divider;
    }
	/**
	 * Set in onFriendAction right before the add dialog is shown and read in onDismiss, so it
	 * always names the last row whose add action opened the dialog.
	 */
	private String pendingFriendId;
	private AddFriendWithVoiceDialog addFriendDialog;
	/**
	 * Bound to the thread that builds the adapter; FriendRequestCallback posts its dialog and
	 * toast work through it.
	 */
	protected Handler uiHandler = new Handler();
	/**
	 * Created lazily by getProgressDialog and shared by sendFriendResponse,
	 * ProgressFriendRequestTask and FriendRequestCallback.
	 */
	private CustomProgressDialog progressDialog;
	public AdapterNewFreinds(Context context) {
		super(context, R.layout.layout_new_friends_item);
	}

	@Override
	public void onClick(View v) {
	    // Group clicks rely on the ViewHolder tag set in newView; arrow clicks rely on the message
	    // bean tagged by bindView under R.id.cache_element.
	    if(v.getId()==R.id.id_loocha_friends_item_group){
		    ViewHolder holder = (ViewHolder)v.getTag();
		    holder.avatar.clickAvatar();
	    }else if(v.getId()==R.id.id_loocha_friends_item_arrow){
	    	PersonalMessageCacheBean msg = (PersonalMessageCacheBean)v.getTag(R.id.cache_element);
	    	onFriendAction(msg);
	    }
	}

	@Override
	public boolean onLongClick(View v) {
		// Consumes the long press even when prepareDialog finds no bean and shows nothing.
		prepareDialog(v);
		return true;
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);		
		ViewHolder holder = new ViewHolder();
		holder.group = view.findViewById(R.id.id_loocha_friends_item_group);
		holder.avatar = new AvatarHolder(R.id.id_loocha_friends_item_avatar, view);
		// In this adapter the holder is used only to show and play a request's voice clip.
		holder.action =  new MessageItemHolder(-1, view,context);
		holder.name = (TextView)view.findViewById(R.id.id_loocha_friends_item_name);
		holder.message = (TextView)view.findViewById(R.id.id_loocha_friends_item_message);
		holder.arrow = (TextView)view.findViewById(R.id.id_loocha_friends_item_arrow);
		holder.divider = view.findViewById(R.id.id_loocha_friends_group_divider);
		// Listeners are attached once per view with the adapter itself as handler; the per-row
		// data comes from tags refreshed in bindView.
		holder.avatar.setEnabledState(true);
		holder.group.setOnClickListener(this);
		holder.group.setOnLongClickListener(this);
		holder.arrow.setOnClickListener(this);
		holder.group.setTag(holder);
		view.setTag(holder);
		return view;
	}	
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PersonalMessageCacheBean msg = new PersonalMessageCacheBean();
		msg.loadFromCursor(cursor);
		// The pending friends come as _friends rows, whose other user is the friend and whose
		// request is a friend request (extra type 4).
		int friendIndex = cursor.getColumnIndex("_friend_id");
		if (friendIndex > -1) {
			msg.messageBody.setExtraMcontentType(4);
			msg.otherId = cursor.getString(friendIndex);
			msg.otherName = cursor.getString(cursor.getColumnIndex("_name"));
			msg.otherAvatar = cursor.getString(cursor.getColumnIndex("_avatar"));
		}
		PmConversation content = msg.messageBody;
		int requestType = msg.getExtraType();
		String text = content.textMessage;
		// A missing state column leaves its state at 0, which matches none of the added/ignored
		// tests and so falls through to the enabled accept or add button.
		int nIndex = cursor.getColumnIndex("_friend_state");
		int friendState = 0;
		if(nIndex > -1){
			friendState = cursor.getInt(nIndex);
		}
		nIndex = cursor.getColumnIndex("_user_state");
		int userState = 0;
		if( nIndex > -1){
			userState = cursor.getInt(nIndex);
		}
		
		nIndex = cursor.getColumnIndex("_close_friend_state");
		int closeFriendState = 0;
		if(nIndex > -1){
			closeFriendState = cursor.getInt(nIndex);
		}
		nIndex = cursor.getColumnIndex("_close_user_state");
		int closeUserState = 0;
		if( nIndex > -1){
			closeUserState = cursor.getInt(nIndex);
		}
		
		// The display name feeds the avatar and the message strings, while the name view shows the
		// plain name.
		FriendCache friend = new FriendCache(msg.otherId, msg.otherName, msg.otherAvatar);
		String nameText = friend.getDisplayName();
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.avatar.setUser(friend.remark, nameText, friend.userId);
		holder.name.setText(friend.name);
		// Hidden first because row views are recycled; only request rows with a voice URL show it
		// again.
		holder.action.setVoiceVisibility(View.GONE);
		if(isSendRequest(msg.getMessageType(),requestType)){
			if(!TextUtils.isEmpty(content.voiceUrl)){
				holder.action.setVoiceVisibility(View.VISIBLE);
				holder.action.bindVoiceStyled(content.voiceUrl, content.voiceDuration,
						 new MessageItemHolder.IconStyle(R.drawable.ic_message_item_voice_play_my_space, R.drawable.ic_message_item_voice_stop_my_space));
			}
			if(msg.outgoing){       //发送验证信息/短信的状态
				// Extra type 36 picks the SMS wording in every branch here; any other request type
				// uses the friend-request wording.
				holder.message.setText(requestType== 36? R.string.send_sms_request:R.string.send_friend_request);
			}else{
				if(TextUtils.isEmpty(text)){
				holder.message.setText(getContext().getString(requestType== 36? R.string.receiver_sms_request:R.string.receiver_friend_request, nameText));
				}else{
					holder.message.setText(getContext().getString(requestType== 36? R.string.get_sms_request:R.string.get_friend_request) + text);
				}
			}
			// Gray styling is the default for request rows; only the accept cases switch it to
			// green and enable the button.
			holder.arrow.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_gray);
			holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
			if(msg.outgoing){
				holder.arrow.setText(R.string.friend_ver);
				holder.arrow.setEnabled(false); 
			}else {
				if(requestType==36){
					// Type-36 requests are judged by the close-friend columns, e.g. 2/2 means
					// already added and closeUserState 3 means ignored; anything else offers
					// accept.
					if(closeFriendState==2 && closeUserState==2){
						holder.arrow.setText(R.string.friend_has_add);
						holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
						holder.arrow.setEnabled(false);
					}else if(closeUserState==3){
						holder.arrow.setText(R.string.friend_ignore);
						holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
						holder.arrow.setEnabled(false);
					}else{
						holder.arrow.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
						holder.arrow.setTextColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.white));
						holder.arrow.setText(R.string.friend_accept);
						holder.arrow.setEnabled(true);
					}
				}else{
					// Other requests use the friend columns: friendState and userState both 2
					// means added, userState 1 means ignored, else accept.
					if(friendState==2 && userState == 2){
						holder.arrow.setText(R.string.friend_has_add);
						holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
						holder.arrow.setEnabled(false);
					}else if(userState == 1){
						holder.arrow.setText(R.string.friend_ignore);
						holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
						holder.arrow.setEnabled(false);
					}else{
						holder.arrow.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
						holder.arrow.setTextColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.white));
						holder.arrow.setText(R.string.friend_accept);
						holder.arrow.setEnabled(true);
					}
				}
			}
		}else if(isResponseState(msg.getMessageType(),requestType)){  //接受了对方请求的状态
			// Server text, when present, replaces the generated accepted message; type 37 picks
			// the SMS wording.
			if(TextUtils.isEmpty(text)){
				int state;
				if (msg.outgoing){
					state = requestType == 37 ? R.string.send_sms_response_accepted : R.string.send_friend_response_accepted;
				}else{
					state = requestType == 37 ? R.string.receiver_sms_response_accepted : R.string.receiver_friend_response_accepted;
				}

				holder.message.setText(getContext().getString(state, nameText));
			}else{
				holder.message.setText(text);
			}
			holder.arrow.setText(R.string.friend_has_add);
			holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
			holder.arrow.setEnabled(false);
		}else{                             //通讯录，大家都在使用啊Item显示                        
			if(!TextUtils.isEmpty(text)) {
				// Text holding parentheses carries a phone number between them; a "(" with no ")"
				// after it takes the number up to the end of the text.
				int start = text.indexOf("(");
				if( start!= -1){          //电话号码
					int end = text.indexOf(")", start);
					if (end == -1) {
						end = text.length();
					}
					text = text.substring(++start, end);
					holder.message.setText(getContext().getString(R.string.phone_friends,text));
				}else if(text.startsWith(String.valueOf(1))){ //腾讯微博
					holder.message.setText(getContext().getString(R.string.from_tencent));
				}else if(text.startsWith(String.valueOf(2))){ //新浪微博
					holder.message.setText(getContext().getString(R.string.from_sina));
				}else if(text.startsWith(String.valueOf(3))){ //人人
					holder.message.setText(getContext().getString(R.string.from_renren));
				}
			}else{
				holder.message.setText("");
			}
			// Checked in order, so "added" wins over "pending": with userState 2 and friendState 0
			// the first test fails and the second shows the disabled pending label.
			if((friendState==2 && userState == 2) || 
					(closeFriendState==2 && closeUserState == 2)){
				holder.arrow.setText(R.string.friend_has_add);
				holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
				holder.arrow.setEnabled(false);
			}else if(closeFriendState==1 || userState == 2){
				holder.arrow.setText(R.string.friend_ver);
				holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
				holder.arrow.setEnabled(false);
			}else if(closeUserState == 3 || userState == 1){
				holder.arrow.setText(R.string.friend_ignore);
				holder.arrow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
				holder.arrow.setEnabled(false);
			}else{
				holder.arrow.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
				holder.arrow.setText(R.string.friend_add );
				holder.arrow.setTextColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.white));
				holder.arrow.setEnabled(true);
			}
		}
		// Both views carry the bean so the long-press menu and the arrow click can recover the
		// row's message.
		holder.group.setTag(R.id.cache_element, msg);
		holder.arrow.setTag(R.id.cache_element, msg);
		holder.divider.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public boolean prepareDialog(View view) {
		// The superclass call comes first; the dialog shown below is the one it provides.
		super.prepareDialog(view);
		PersonalMessageCacheBean msg = (PersonalMessageCacheBean) view.getTag(R.id.cache_element);
		if(msg == null){
			return false;
		}
		Intent intent = new Intent();
		// The bean travels in the intent under "cachePersonalMessage" with a single delete menu
		// entry.
		intent.putExtra("cachePersonalMessage", msg);
		ArrayList<Integer> data = new ArrayList<Integer>();
		data.add(R.string.menu_personal_message_delete);
		dialog.show(getContext(), data, getContext().getString(R.string.reminder), intent);
		return true;
	}


    /**
     * Both tests require message type 0 and use disjoint request types (4/36 versus 5/37), so at
     * most one of them holds for a row.
     */
    public boolean isSendRequest(int messageType,int requestType){
    	return (messageType==0) && 
    			(requestType==4  || requestType==36);
    }
    
    public boolean isResponseState(int messageType,int requestType){
    	return (messageType==0) && 
    			(requestType==5 || requestType==37);
    }
	
	
	private void onFriendAction(PersonalMessageCacheBean msg) {
		// Rows without an other-user id are ignored, as is a click on a view with no bean.
		if(msg == null || TextUtils.isEmpty(msg.otherId)){
			return;
		}
		int messageType = msg.getMessageType();
		int requestType = msg.getExtraType();
		if(isSendRequest(messageType, requestType)){
			PersonalMessage personalMessage = new PersonalMessage();
			personalMessage.message = msg.messageId;
			personalMessage.message_type = String.valueOf(messageType);
			personalMessage.other = msg.otherId;
			personalMessage.entity = new UserEntity(msg.otherId, msg.otherName);
			// The response carries accepted state 2, set as smsState for type 36 and as state for
			// the rest; the PersonalMessage copies the row so it can be re-submitted after
			// success.
			personalMessage.enterprise_id = "1";
			personalMessage.status = msg.getStatus();
			FriendResponse requestFriend = new FriendResponse();
			requestFriend.friendId = msg.otherId;
			
			if(requestType==36){
				requestFriend.smsState = 2;
			}else {
				requestFriend.state = 2;
			}
			sendFriendResponse(requestFriend, personalMessage);
		}else{
			// Stored before the dialog opens because onDismiss has no other way to learn whom to
			// add.
			pendingFriendId = msg.otherId;
			MediaResource mediaResource = new MediaResource(msg.otherId, msg.otherName, msg.otherAvatar);
			getAddFriendDialog().showWithFriend(mediaResource);
		}
	}
	
	private void sendFriendResponse(FriendResponse friendResponse,PersonalMessage personalMessage) {
		// Without a network only a toast is shown and no progress dialog is opened; otherwise the
		// dialog stays up until FriendRequestCallback dismisses it.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
		} else {
			getProgressDialog().show();
			UploadManager.getInstance().submitAlternate(friendResponse, null, new FriendRequestCallback(personalMessage)); 
		}
	}

	private AddFriendWithVoiceDialog getAddFriendDialog() {
		if (addFriendDialog == null) {
			addFriendDialog = new AddFriendWithVoiceDialog(context);
			// The adapter listens for dismissal so onDismiss can act on the dialog's result.
			addFriendDialog.setOnDismissListener(this);
		}
		return addFriendDialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Result 1 sends a friend request of type 0 with the dialog's text and voice items; result
		// 3 sends a close-friend request; any other result does nothing.
		int state = getAddFriendDialog().getResult();
		switch (state) {
		case 1:
			// request add friend
			AdapterNewFreinds.this.new ProgressFriendRequestTask(pendingFriendId, 0, getAddFriendDialog().getMessage(), getAddFriendDialog().getVoiceItems()).executeFriendRequest(new Integer[0]);
			break;
		case 3:
			// Add close friend
			new CloseFriendRequestTask(getAddFriendDialog().getVoiceItems()).executeCloseFriendRequest(new String[]{pendingFriendId});
			break;
		default:
			break;
		}
	}
	
	private CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.please_wait));
		}
		return progressDialog;
	}
	
    /**
     * Inner, non-static class so the task can share the adapter's progress dialog: shown before
     * running unless already visible, dismissed after the superclass finishes.
     */
    public class ProgressFriendRequestTask extends com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask{
    	
		public ProgressFriendRequestTask(String to, int type, String ur,
				ArrayList<Object> actions) {
			super(to, type, ur, actions);
		}

		@Override
		protected void onPreExecute() {
			if(!getProgressDialog().isShowing()){
		    	getProgressDialog().show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object ret) {
			super.onPostExecute(ret);
			getProgressDialog().dismiss();
		}
    }

    private class FriendRequestCallback extends EmptyProgressListener{
    	
    	private PersonalMessage messageBody;
    	public FriendRequestCallback(PersonalMessage messageBody) {
    		this.messageBody = messageBody;
    	}
    	
    	@Override
    	public void onResult(final int result) {
    		// Posted so dialog and toast work run on the handler's thread. The server is notified
    		// for results 0 and 25103 only while a progress dialog exists; -1 toasts a failure,
    		// 25103 its own error, and any other value toasts success.
    		uiHandler.post(new Runnable(){
    			@Override
    			public void run(){
    				if (progressDialog != null) {
    					progressDialog.dismiss();
    					if (result == 0 || result == 25103) {
    						notifyServer();
    					}
    				}
    				if (result == 25103) {
    					ToastHelper.showToast(getContext(), R.string.friend_delete_error, Toast.LENGTH_SHORT, 1);
    				}else if(result==-1){
    					ToastHelper.showToast(getContext(), R.string.confirm_fail, Toast.LENGTH_SHORT, 1);
    				}else{
    					ToastHelper.showToast(getContext(), R.string.confirm_success, Toast.LENGTH_SHORT, 1);
    				}
    			}
    		});
    	}
    	
    	public void notifyServer(){
    		// Submits the stored PersonalMessage as a one-element action list; a null message
    		// sends nothing.
    		if(messageBody != null){
    			List<Object> actions = new ArrayList<Object>();
    			actions.add(messageBody);
    			UploadManager.getInstance().submit(actions);
    		}
    	}
    }
	
}
