/*
 * Builds and posts the campus notifications on top of NotificationUtils. Game-props notices get
 * their own intent, and other notice objects go to the parent. Buzz login notices either open the
 * alert screen at once or post a notification with a cancel broadcast. New-message notices shrink
 * to one summary after the first. A per-instance counter picks between the single and summary
 * forms, and the clearing methods reset it and cancel what this helper posted.
 */
package com.teltano.loochadroid.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.appui.ActBuzzingAlert;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushCollegeNews;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.model.server.GamePropsNotice;
import com.teltano.loochadroid.model.server.MessageNotice;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppHelper;

public class CampusNotificationHelper extends NotificationUtils {
	/**
	 * Both request codes are offset from BroadcastActions.uploadCount by 20000, plus 1 or 2, so
	 * the two PendingIntents stay distinct; with uploadCount 5 they are 20006 and 20007.
	 */
	public int buzzNotifyRequestCode = BroadcastActions.uploadCount + 10000*2 + 1;
	public int buzzCancelRequestCode = BroadcastActions.uploadCount + 10000*2 + 2;
	/**
	 * Counts the new-message notices shown since the last clearNewMessageNotice call.
	 */
	private int newMessageCount = 0;

	@Override
	protected void sendMessageNoticeNotification(Object object) {
		if ( object instanceof GamePropsNotice ){
			GamePropsNotice noticeObject = (GamePropsNotice)object;
			Intent intent = new Intent( BaseApplication.getInstance(), AppConfig.getInstance().getGroupActivityClass());
			intent.putExtra("notice_background", noticeObject.bgImg);
			intent.putExtra("notice_message", noticeObject.message);
			String msg = BaseApplication.getInstance().getString(R.string.msg_notify_system);
			// The body text is formatted with the count stored under the
			// "cookie_game_props_notice_count" preference.
			String msgText = BaseApplication.getInstance().getString( R.string.activity_props_notify_formate,
					AppHelper.getIntPref(BaseApplication.getInstance(), "cookie_game_props_notice_count"));
			intent.putExtra("is_from_notice", true);
			onDisplayNotificationAction(R.drawable.ic_launcher, intent, msg, msgText);
			// Returning here keeps the parent from also posting this notice.
			return;
		}
		super.sendMessageNoticeNotification(object);
	}

	public void showBuzzLoginNotice( LoginNotice notice){
		// In the foreground with no registered top activity, the alert screen opens at once;
		// FLAG_ACTIVITY_NEW_TASK is needed because it starts from the application context.
		// Otherwise a notification is posted instead.
		if(!BaseApplication.getInstance().isInBackground() && !LoginNoticeProcessor.getInstance().isTopActivityRegistered()){
            Intent intent = new Intent(BaseApplication.getInstance(), ActBuzzingAlert.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getInstance().startActivity(intent);
		}else{
			Intent intent = new Intent(BaseApplication.getInstance(), ActBuzzingAlert.class);
			intent.putExtra( "show_buzz_alert", true );
			String strBuzzFrom = "";
			int type = notice.type;
			String friendName = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(notice.entity.id) ;
			String name = notice.entity.name;
			// prefer the locally known friend name over the one sent with the notice
			if (!TextUtils.isEmpty(friendName)) {
				name = friendName;
			}
			// Type 1 means a login and types 2 or 3 mean nearby; any other type leaves the body
			// text empty.
			if ( type == 1 ){
				strBuzzFrom = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.your_buzz_friend_login,name );
			}else if ( type == 2 || type == 3 ){
				strBuzzFrom = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.your_buzz_friend_near_by,name );
			}
			String strTitle =  BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.conversation_notice);
			intent.putExtra("is_from_notice", true);
			// A fixed request code with FLAG_UPDATE_CURRENT means each later buzz updates the same
			// PendingIntent's extras rather than creating a new one.
			PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(),
					buzzNotifyRequestCode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Intent actionIntent = new Intent( AppHelper.getAppPackageName()+".buzzAlertCancel");

			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(),
					buzzCancelRequestCode,
					actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// R.id.id_visitor, the last argument, is the same value that
			// onCancelNotificationAction cancels.
			sendNotification(strTitle, strBuzzFrom, strBuzzFrom, pendingIntent, actionPendingIntent, com.seltevo.portalclient.R.drawable.loocha_status_bar_notifications_icon, System.currentTimeMillis(), true, false, true, null, com.teltano.loochadroid.campuscloud.R.id.id_visitor);
		}
		// Runs in both branches, so a direct alert also vibrates for 6 seconds when the preference
		// is on.
		if(CampusPreferences.isBuzzingAlertShake()){
			NotificationUtils.notifyVibratorWithTime(6000L);
		}
	}

	public void showNewMessageNotice(final MessageNotice notice){
		// Notices with a blank message or id are dropped before the counter moves.
		if(notice == null || StringUtils.isBlank(notice.message) || StringUtils.isBlank(notice.id))
			return;
		newMessageCount++;
		String text;
		Intent intent;
		// The first notice (count 1) opens the detail screen for notice.id. A second notice before
		// a clear (count 2) shows the summary text and opens the list screen with type 36.
		if(newMessageCount > 1){
			text = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.university_multi_new);
			intent = new Intent(BaseApplication.getInstance(), ActCampusPushCollegeNews.class);
			intent.putExtra("type", 36);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}else {
			text = notice.message;
			intent = new Intent(BaseApplication.getInstance(), ActCampusContentInfoDetail.class);
			intent.putExtra("is_home_space", false);
			intent.putExtra("code", "3");
			intent.putExtra("infoId", notice.id);
			intent.putExtra("type", String.valueOf(36));
			intent.putExtra("flowId", -1);
		}

		String title = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.my_university_new);
		// The bg_new_msgs drawable id serves as both the request code and the notification id, so
		// each new notice replaces the one before.
		PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.drawable.bg_new_msgs, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationUtils.getInstance().sendNotification(title, text, text, pendingIntent,
				com.seltevo.portalclient.R.drawable.loocha_status_bar_notifications_icon, System.currentTimeMillis(), true, false, null, com.teltano.loochadroid.campuscloud.R.drawable.bg_new_msgs);
	}

	public void clearNewMessageNotice(){
		// The cancel needs a positive count, but the counter is reset to zero either way.
		if(mNotificationManager != null && newMessageCount > 0){
			mNotificationManager.cancel(com.teltano.loochadroid.campuscloud.R.drawable.bg_new_msgs);
		}
		newMessageCount = 0;
	}

	@Override
	public void onCancelNotificationAction() {
		super.onCancelNotificationAction();
		clearNewMessageNotice();
		clearAllNotification();
		clearAllGroupMsg();
		if ( mNotificationManager != null ){
			// This cancels bg_new_msgs directly as well, since clearNewMessageNotice skips the
			// cancel once its counter is already zero.
			mNotificationManager.cancel(com.teltano.loochadroid.campuscloud.R.drawable.bg_new_msgs);
			mNotificationManager.cancel( com.teltano.loochadroid.campuscloud.R.id.id_visitor );
		}
	}
}
