/*
 * Builds and cancels the app's status-bar notifications, and plays sound and vibration cues
 * according to the LoochaSettings flags. A lazily created shared instance receives model objects
 * through onDisplayNotificationAction(Object), which dispatches by type to builders for group
 * messages, group invites, message notices and gifts. Each builder creates a PendingIntent and
 * passes it to the full sendNotification overload, which applies the setting-based defaults and
 * posts the notification. Notification ids are drawable resource ids, so each kind of notification
 * has a fixed slot, and the clear methods cancel it with the same id and tag. Gift senders are
 * counted by countGiftSender until clearGiftNotification, and that count decides between
 * single-gift and multi-gift text.
 */
package com.teltano.loochadroid.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.cachebean.GoodsCache;
import com.teltano.loochadroid.cachebean.GroupMsgCacheBean;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MessageNotice;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class NotificationUtils {
		
	protected static final String LOG_TAG = NotificationUtils.class.getSimpleName();
	private static NotificationUtils instance;
	private static final int SILENCE = 0;
	protected NotificationManager mNotificationManager;
	private GoodsCache lastCacheGift;
	/**
	 * Random values in 0..9999, fixed for each instance, used as PendingIntent request codes:
	 * SYSTEM_NOTIFY in onDisplayNotificationAction, GROUP_NOTIFY for invites, and GROUP_MSG_NOTIFY
	 * as the fallback when a group id is not numeric.
	 */
	public int SYSTEM_NOTIFY = (int) (Math.random()*10000);
	public int GROUP_NOTIFY = (int) (Math.random()*10000);
	public int GROUP_MSG_NOTIFY = (int) (Math.random()*10000);
	/**
	 * Once 99 distinct senders are held, countGiftSender stops adding senders and also stops
	 * updating lastCacheGift.
	 */
	private static final int MAX_SET_SIZE = 99;
	/**
	 * Distinct sender subtitles since the last clearGiftNotification; a size of exactly 1 selects
	 * the single-gift text and target in sendCacheGiftNotification.
	 */
	private Set<String> giftSenderSet = new HashSet<String>();
	/**
	 * Every tag passed to sendNotification is recorded here, so that clearAllGroupMsg can cancel
	 * the tagged notifications later.
	 */
	private Set<String> tagNotifications = new HashSet<String>();
	/**
	 * Static, so that a new timed vibration can cancel the timer of an earlier call before that
	 * timer stops the new vibration early.
	 */
	private static CountDownTimer currentCountDownTimer;
	
	/**
	 * When set, group messages whose groupId equals this value produce no notification; a blank
	 * value lets every group through.
	 */
	private String groupId;
	
	public NotificationUtils(){
		mNotificationManager = (NotificationManager)BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Creation is delegated to AppUtil.createNotificationUtils rather than this constructor; the
	 * synchronized check makes only the first call create it.
	 */
	public static synchronized NotificationUtils getInstance(){
		if(null == instance){
			AppUtil appUtil =  AppUtil.getInstance();
			instance = appUtil.createNotificationUtils();
		}
		return instance;
	}
	
	/**
	 * Blank or null subtitles are ignored, and a repeated subtitle does not raise the count but
	 * still becomes lastCacheGift.
	 */
	public synchronized void countGiftSender(GoodsCache cache){
		if(null != cache 
				&& !TextUtils.isEmpty(cache.subtitle)
				&& giftSenderSet.size() < MAX_SET_SIZE){
			lastCacheGift = cache ;
			giftSenderSet.add(cache.subtitle);
		}
	}
	
	/**
	 * Plays the default notification ringtone only when the sound setting is on; any failure is
	 * silently dropped.
	 */
	public static void notifyVolume(){
		try{
			if ( LoochaSettings.notificationSound) {
			    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			    if(null != uri){
			    	RingtoneManager.getRingtone(BaseApplication.getInstance(), uri).play();
			    }
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * count is the repeat index into the pattern (wait 100, buzz 200, wait 400, buzz 200 ms): -1
	 * plays the pattern once, and 0 loops it until cancelVibrator.
	 */
	public static void notifyVibrator(int count){
		try {
			 if ( LoochaSettings.notificationVibrate) {
					AudioManager audioService = (AudioManager)BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
					int vibrateSetting = audioService.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
					int setVol = audioService.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
					Vibrator vibrator = (Vibrator)BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(new long[]{100,200,400,200}, count);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loops the pattern from index 0 without end, then relies on a CountDownTimer of interval
	 * milliseconds to cancel the vibrator in onFinish. Locking on LoochaSettings.class keeps
	 * concurrent calls from interleaving the replacement of the shared timer.
	 */
	public static void notifyVibratorWithTime(long interval){
		synchronized (LoochaSettings.class) {
			try {
				if (LoochaSettings.notificationVibrate) {
					final Vibrator vibrator = (Vibrator) BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(new long[] { 100L, 400L, 100L, 400L, 1000L}, 0);
					if(null != currentCountDownTimer){
						currentCountDownTimer.cancel();
						currentCountDownTimer = null;
					}
					currentCountDownTimer = new CountDownTimer(interval, interval) {
						@Override
						public void onTick(long millisUntilFinished) {}

						@Override
						public void onFinish() {
							vibrator.cancel();
						}
					};
					currentCountDownTimer.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Cancels only when the vibrate setting is on, so a vibration started while the setting was on
	 * and then switched off keeps running.
	 */
	public static void cancelVibrator(){
		try {
			if (LoochaSettings.notificationVibrate) {
				Vibrator vibrator = (Vibrator) BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.cancel();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * A tagged notification is removed only when both tag and id match what was posted; chat
	 * notifications use the status-bar icon id.
	 */
	private void clearChatNotificationByTag(String tag){
		if(mNotificationManager != null)
			mNotificationManager.cancel(tag, R.drawable.loocha_status_bar_notifications_icon);
	}
	public void clearChatNotification(){
		clearChatNotificationByTag(String.valueOf(SILENCE));
	}
	/**
	 * Resetting the sender set and lastCacheGift makes the next gift start again from
	 * single-sender text; id ic_launcher is the slot that onDisplayNotificationAction posts to.
	 */
	public void clearGiftNotification(){
		if(giftSenderSet.size() > 0){
			lastCacheGift = null;
			giftSenderSet.clear();
			mNotificationManager.cancel(R.drawable.ic_launcher);
		}
	}
	
	/**
	 * Cancels only the untagged group slot; tagged group notifications need
	 * clearGroupMsgNotificationByTag or clearAllGroupMsg.
	 */
	public void clearGroupMsgNotification(){
		if(mNotificationManager != null)
			mNotificationManager.cancel(R.drawable.loocha_status_bar_notifications_group);
	}
	
	public void clearGroupMsgNotificationByTag(String tag){
		if(mNotificationManager != null)
			mNotificationManager.cancel(tag , R.drawable.loocha_status_bar_notifications_group);
	}
	
	/**
	 * Tagged group-message notifications are not covered here; clearAllGroupMsg handles those.
	 */
	public void clearAllNotification(){
		clearChatNotification();
		clearGiftNotification();
		clearGroupMsgNotification();
	}

	/**
	 * Returns false here; it is protected so a subclass can override it.
	 */
	protected boolean justNotifyEnterpriseMsg(){
		return false;
	}

    /**
     * Delegates with no delete intent and a non-silent notification, so the setting-based sound,
     * vibration and light defaults apply.
     */
    public void sendNotification(String title, String content, String ticker, PendingIntent intent,int smallIcon,long when,boolean autoCancel,boolean isOngoing, String tag, int id) {
		sendNotification(title, content, ticker, intent, null, smallIcon, when, autoCancel, isOngoing, false, tag, id);
    }

	public void sendNotification(String title, String content, String ticker, PendingIntent intent, PendingIntent deleteIntent,int smallIcon,long when,boolean autoCancel,boolean isOngoing,boolean isSilence, String tag, int id) {
		sendNotification(title, content, ticker, intent, null, smallIcon, when, autoCancel, isOngoing, isSilence, tag, id, null);
	}

	/**
	 * Cancels any notification in the same tag and id slot before notifying, so a repeat replaces
	 * the old one and alerts again rather than updating silently.
	 */
	public void sendNotification(String title, String content, String ticker, PendingIntent intent, PendingIntent deleteIntent,int smallIcon,long when,boolean autoCancel,boolean isOngoing,boolean isSilence, String tag, int id, Bitmap notificationBitmap) {
		// A silent notification gets no defaults, but the green light set below still applies.
		int defaults = isSilence? 0 : getNotifyEffect();
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getInstance())
    		.setSmallIcon(smallIcon)
    		.setAutoCancel(autoCancel)
    		.setOngoing(isOngoing)
    		.setWhen(when);
    		builder.setLights(Color.GREEN, 100, 100);
    		builder.setDefaults(defaults);
    		builder.setContentIntent(intent);
    		if(deleteIntent!=null){
    			builder.setDeleteIntent(deleteIntent);
    		}
    		if(title != null){
    			builder.setContentTitle(title);
    		}
    		if(content != null){
    			builder.setContentText(content);
    		}
    		if(ticker != null){
    			builder.setTicker(ticker);
    		}
    		Notification notification = builder.getNotification();

		// Looks up the platform's internal R.id.icon by reflection and puts the bitmap into that
		// view of the default content layout; if the lookup fails, the trace is printed and the
		// notification is posted with its normal icon.
		if(notificationBitmap != null){
			RemoteViews localRemoteViews = notification.contentView;
			try{
				Class<?> innerClass = Class.forName("com.android.internal.R$id");
				Field field = innerClass.getField("icon");
				field.setAccessible(true);
				// 通过系统内部的 icon 视图设置通知图片
				localRemoteViews.setImageViewBitmap(field.getInt(null), notificationBitmap);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

			if(mNotificationManager != null){
				if(tag == null){
					mNotificationManager.cancel(id);
					mNotificationManager.notify(id, notification);
				}else{
					mNotificationManager.cancel(tag,id);
					mNotificationManager.notify(tag, id, notification);
					// The tag is recorded whatever the id, but clearAllGroupMsg cancels each
					// recorded tag only with the group icon id.
					tagNotifications.add(tag);
				}
			}

	}
	protected void clearAllGroupMsg(){
		if (tagNotifications != null && !tagNotifications.isEmpty() && mNotificationManager != null) {
			for (String tag : tagNotifications) {
				mNotificationManager.cancel(tag, R.drawable.loocha_status_bar_notifications_group);
			}
			tagNotifications.clear();
		}
	}


	/**
	 * Combines the three setting flags into a defaults bit mask; for example, sound and vibrate on
	 * with light off gives DEFAULT_SOUND | DEFAULT_VIBRATE = 1 | 2 = 3.
	 */
	private int getNotifyEffect(){
		int defaults = 0;
		if(LoochaSettings.notificationSound){
			defaults |= Notification.DEFAULT_SOUND ;
		}
		if(LoochaSettings.notificationVibrate){
			defaults |= Notification.DEFAULT_VIBRATE ;
		}
		if ( LoochaSettings.notificationLight ) {
			defaults |= Notification.DEFAULT_LIGHTS ;
		}
		return defaults;
	}
	
	//单个消息通知
	private void sendGroupNewMsgNotification(GroupMsgCacheBean msg){
        // The request code is the group id times 10, so group "25" uses 250 and each numeric group
        // keeps its own PendingIntent extras under FLAG_UPDATE_CURRENT. The notification is posted
        // silently, tagged with the group id. msg.time must parse as a long.
        if(StringUtils.isBlank(groupId) || !groupId.equals(msg.groupId)){
			if(AppConfig.getInstance() != null){
				Class<?> mActivityClass = AppConfig.getInstance().getFriendActivityClass();
				if(mActivityClass != null){
					Intent intent = new Intent(BaseApplication.getInstance(),mActivityClass);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("group_Id",msg.groupId);
					intent.putExtra("group_name",msg.groupName);
					intent.putExtra("tab_index",1);
					int notifyRequestCode = GROUP_MSG_NOTIFY;
					try{
						notifyRequestCode = Integer.parseInt(msg.groupId)*10;
					}catch(Exception e){

					}
					intent.putExtra("is_from_notice",true);
					PendingIntent contentIntent1 = PendingIntent.getActivity(BaseApplication.getInstance(), notifyRequestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);
					String title = msg.groupName;
					String content = msg.content;
					String tiker = BaseApplication.getInstance().getString(R.string.group_msg_notify_formate,String.valueOf(1),content);
					sendNotification(title,tiker, tiker, contentIntent1, null, R.drawable.loocha_status_bar_notifications_group,Long.parseLong(msg.time),true,false, true, msg.groupId, R.drawable.loocha_status_bar_notifications_group);
				}
			}
		}
	}
	/**
	 * Invites share the GROUP_NOTIFY request code, so a newer invite replaces the extras of an
	 * older pending one. group.time must parse as a long, and group.manager must be non-null.
	 */
	private void sendGroupNotification(Group group){
		if( AppConfig.getInstance() != null){
			Class<?> mActivityClass = AppConfig.getInstance().getFriendActivityClass();
			if(mActivityClass != null){
				Intent intent = new Intent(BaseApplication.getInstance(),mActivityClass);
				intent.putExtra("group", group);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("is_from_notice",true);
				PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getInstance(), GROUP_NOTIFY,intent,PendingIntent.FLAG_UPDATE_CURRENT);
				String title = group.name;
				String content = BaseApplication.getInstance().getString(R.string.group_invite_notify_formate,group.manager.getName());
				sendNotification(title,content,content,contentIntent,R.drawable.loocha_status_bar_notifications_group,Long.parseLong(group.time),true,false,group.getId(), R.drawable.loocha_status_bar_notifications_group);
			}
		}
	}
	/**
	 * AppConfig.getInstance() is used without a null check here, unlike the group builders.
	 */
	protected void sendMessageNoticeNotification(Object object){
		MessageNotice message = (MessageNotice) object;
		Intent intent = new Intent(BaseApplication.getInstance(),AppConfig.getInstance().getDetailActivityClass());
		String title = BaseApplication.getInstance().getString(R.string.msg_notify_system);
		String content = message.message;
		intent.putExtra("is_from_notice",true);
		onDisplayNotificationAction(R.drawable.ic_launcher, intent, title, content);
	}
	// 礼物通知
	private void sendCacheGiftNotification(GoodsCache cacheGift){
		String content = null;
		Class<?> activityClass = null;
		// Replaces coverUrl on the passed object with the friend's display name when one is found,
		// so that name is what the single-gift text shows.
		if(null != cacheGift && null != cacheGift.subtitle){
			FriendProcessor2 friendProcessor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
			String name = friendProcessor.getFriendName(cacheGift.subtitle);
				
			if(!StringUtils.isBlank(name))
				cacheGift.coverUrl = name ;
		}
		// Exactly one distinct sender opens the home activity with the gift itself; any other
		// count, including 0 when countGiftSender was never called, opens the login activity with
		// the sender count and the title as space_owner_id.
		if(giftSenderSet.size()==1){
			content = BaseApplication.getInstance().getString(R.string.gift_notify_formate, cacheGift.coverUrl);
			activityClass = AppConfig.getInstance().getHomeActivityClass();
		}else{
			activityClass = AppConfig.getInstance().getLoginActivityClass();
			content = BaseApplication.getInstance().getString(R.string.gifts_notify_formate, giftSenderSet.size());
		}
		if(null != activityClass){
			Intent intent = new Intent(BaseApplication.getInstance(),activityClass);
			intent.putExtra("from_notification", true);
			if(giftSenderSet.size()==1){
				intent.putExtra("cache_gift", cacheGift);
			}else{
				intent.putExtra("space_owner_id", cacheGift.title);
			}
			intent.putExtra("is_from_notice",true);
			// The formatted gift text becomes the notification title, and the gift's status
			// becomes its body.
			onDisplayNotificationAction(R.drawable.loocha_status_bar_notifications_icon, intent, content, cacheGift.status);
		}
	}
	/**
	 * Objects of any other type are ignored without a notification.
	 */
	public void onDisplayNotificationAction(Object jsonObject){
		if(jsonObject instanceof GroupMsgCacheBean){
			sendGroupNewMsgNotification((GroupMsgCacheBean)jsonObject);
		}
		else if(jsonObject instanceof  Group){
			sendGroupNotification((Group)jsonObject);
		}
		else if(jsonObject instanceof MessageNotice){
			sendMessageNoticeNotification(jsonObject);
		}
		else if(jsonObject instanceof GoodsCache){
			sendCacheGiftNotification((GoodsCache)jsonObject);
		}
	}
	/**
	 * Shows the last counted gift once; because lastCacheGift is then cleared, repeated calls do
	 * nothing until countGiftSender runs again.
	 */
	public void onDisplayGiftNotification(){
		if(lastCacheGift != null)
		{
			sendCacheGiftNotification(lastCacheGift);
			lastCacheGift = null ;
		}
	}
	/**
	 * Every caller shares the SYSTEM_NOTIFY request code and the untagged ic_launcher slot, so
	 * message notices and gifts replace each other; the title also serves as the ticker.
	 */
	protected void onDisplayNotificationAction(int icon,Intent intent, String title, String content){
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getInstance(), SYSTEM_NOTIFY,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		String tiker = title ;
		sendNotification(title,content,tiker,contentIntent,icon,System.currentTimeMillis(),true,false, null, R.drawable.ic_launcher);
	}
	/**
	 * Cancels the same slots as clearAllNotification but leaves the gift sender count and
	 * lastCacheGift untouched.
	 */
	public void onCancelNotificationAction(){
		if(mNotificationManager != null){
			clearChatNotification();
			mNotificationManager.cancel(R.drawable.loocha_status_bar_notifications_group);
			mNotificationManager.cancel(R.drawable.ic_launcher);
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
