/*
 * Groups incoming notifications by id and turns each group into one system notification.
 * postNotification adds an INotification to its id's NotifyMessage bucket, using isNotifiable and
 * the flag list to decide whether it may become the displayed entry. dispatchNotification later
 * builds and posts the bucket on the main-looper handler and plays any pending ringtone and
 * vibration. Flags added through addFlag suppress display for an id, optionally narrowed to one
 * tag. The cancel calls empty the buckets but keep them in the map.
 */
package com.teltano.loochadroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotifyManager {
	
	public interface INotification{
		/**
		 * Each value is picked once when the interface is initialised; the first, for example,
		 * lies in 0 to 10000 inclusive.
		 */
		public static int RANDOM_ID_1 = (int)(Math.random() * 10001);
		public static int RANDOM_ID_2 = (int)(Math.random() * 10002);
		public static int RANDOM_ID_3 = (int)(Math.random() * 10003);
		public static int RANDOM_ID_4 = (int)(Math.random() * 10004);

		public int getId();
		public String getTag();
		public long getWhen();
		public Object getData();
		public boolean isNotifiable();
		public boolean shouldPlaySound();
		public boolean shouldVibrate();
		public boolean isAutoCancel();
		public boolean isOngoing();
		public String getTicker(int count,int typeCount);
		public String getTitle(int count,int typeCount);
		public String getContent(int count,int typeCount);
		public Intent buildIntent(List<Object> datas);
	}
	
	protected static class NotifyMessage {
		public Set<String> messageIds = new HashSet<String>();
		public List<Object> contents = new ArrayList<Object>();
		public INotification notification;
		private boolean soundPending = false;
		private boolean vibratePending = false;

		public NotifyMessage() {
		}

		public void addMessage(INotification message, boolean isShowed) {
			// Tags go into a set, so repeats count once, while every data item is appended: tags
			// a, a, b give count 2 and typeCount 3 in buildNotification.
			messageIds.add(message.getTag());
			contents.add(message.getData());
			// Sound and vibration requests accumulate with OR until consumed, even from messages
			// that are not shown.
			soundPending=soundPending||message.shouldPlaySound();
			vibratePending=vibratePending||message.shouldVibrate();
			// The newest shown message by getWhen supplies the id, texts and intent. If no message
			// passed shouldShow, buildNotification returns null and nothing is posted.
			if (isShowed && (notification == null || message.getWhen() > notification.getWhen())) {
				notification = message;
			}
		}

		public Notification buildNotification() {
			int count = messageIds.size();
			int typeCount = contents.size();

			Notification ret = null;
			if (notification != null && count > 0 && typeCount > 0) {
                Context context = BaseApplication.getInstance();
                context.getResources();
                // The request code is the notification id, and FLAG_UPDATE_CURRENT refreshes the
                // extras of an existing PendingIntent, so a tap carries the latest contents list.
                PendingIntent pi = PendingIntent.getActivity(context, notification.getId(), notification.buildIntent(contents), PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.loocha_status_bar_notifications_icon)
						.setAutoCancel(notification.isAutoCancel())
						.setOngoing(notification.isOngoing())
						.setWhen(notification.getWhen());
				builder.setLights(Color.GREEN, 100, 100);
				// System default sound and vibration are turned off; playRingtone and vibrate2
				// handle them so they fire once per pending batch.
				builder.setDefaults(0);
				builder.setContentIntent(pi);

				String content;
				content = notification.getTitle(count, typeCount);
				// Null texts are left unset instead of being passed to the builder.
				if (content != null) {
					builder.setContentTitle(content);
				}
				content = notification.getContent(count, typeCount);
				if (content != null) {
					builder.setContentText(content);
				}
				content = notification.getTicker(count, typeCount);
				if (content != null) {
					builder.setTicker(content);
				}
				ret = builder.getNotification();
			}
			return ret;
		}
		
		public boolean consumeSoundPending(){
			// Read-and-reset, so a later dispatch of the same bucket stays silent unless new
			// messages ask for sound again.
			boolean ret = soundPending;
			soundPending = false;
			return ret;
		}
		
		public boolean consumeVibratePending(){
			boolean ret = vibratePending;
			vibratePending = false;
			return ret;
		}

		public void clear() {
			messageIds.clear();
			contents.clear();
			notification = null;
			soundPending = false;
			vibratePending = false;
		}
	};
	
	protected static class NotifyFlag{
		public int id;
		public String tag;
		public NotifyFlag(int id,String tag){
			this.id = id;
			this.tag = tag;
		}
		@Override
		public boolean equals(Object compareData) {
			boolean ret = false;
			if(compareData instanceof NotifyFlag){
				NotifyFlag flag = (NotifyFlag)compareData;
				// The tag is compared only when the argument's tag is non-null. Because ArrayList
				// lookups pass the stored flag as the argument, a flag stored with a null tag
				// matches every tag of its id.
				ret = this.id == flag.id && (flag.tag==null||flag.tag.equals(this.tag));
			}
			return ret;
		}
	}
	
	private Map<Integer, NotifyMessage> messages;
	private NotificationManager notificationManager;
	Handler handler;
	private List<NotifyFlag> flags;
	private static NotifyManager instance;

	public static NotifyManager getInstance(){
		if(instance==null)
			instance = new NotifyManager(new Handler(Looper.getMainLooper()));
		return instance;
	}

	public NotifyManager(Handler handler) {
		this.handler = handler;
		this.notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		this.messages = new HashMap<Integer, NotifyMessage>();
		this.flags = new ArrayList<NotifyFlag>();
	}

	private Context getContext() {
        return BaseApplication.getInstance();
	}

	private void showNotification(int notifyId, NotifyMessage message) {
		Notification notification = message.buildNotification();
		if (notification != null) {
			// Cancelling first makes the notify call post the entry afresh instead of updating the
			// existing one.
			notificationManager.cancel(notifyId);
			notificationManager.notify(notifyId, notification);
		}
	}
	private void playRingtone(NotifyMessage message){
		try {
			// When the sound setting is off, the && stops before consumeSoundPending, so the
			// pending flag stays set.
			if(LoochaSettings.notificationSound&&message.consumeSoundPending())
			{
				Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if(ringUri!=null){
					RingtoneManager.getRingtone(BaseApplication.getInstance(), ringUri).play();
				}
			}
		}catch(Exception w){}
	}

	private void vibrate2(NotifyMessage message){
		try {
			if(LoochaSettings.notificationVibrate&&message.consumeVibratePending()) {
				Vibrator v = (Vibrator) BaseApplication.getInstance().getSystemService(BaseApplication.getInstance().VIBRATOR_SERVICE);
				// Waits 100 ms, buzzes 200 ms, pauses 400 ms and buzzes 200 ms; repeat index -1
				// plays the pattern once.
				long[] pattern = {100, 200, 400, 200}; // OFF/ON/OFF/ON...
				v.vibrate(pattern, -1);
			}
		}catch(Exception e){
		}
	}

	public void addFlag(int notifyId,String notifyTag){
		NotifyFlag flag = new NotifyFlag(notifyId,notifyTag);
		// Because of the wildcard match, adding (5, "x") after (5, null) is skipped as a
		// duplicate.
		if(!flags.contains(flag)){
			flags.add(flag);
		}
	}
	
	public void removeFlag(int notifyId,String notifyTag){
		// Removes the first stored flag that matches, which can be a null-tag flag for the same
		// id.
		flags.remove(new NotifyFlag(notifyId,notifyTag));
	}
	public void cancelNotifications(int... ids) {
		for (int id : ids) {
			NotifyMessage message = messages.get(id);
			if (message != null) {
				message.clear();
			}
			// The system notification is cancelled even when no bucket exists for the id.
			notificationManager.cancel(id);
		}
	}

	public void cancelAll() {
		// Buckets are emptied but stay in the map, so later posts reuse them.
		for (int id : messages.keySet()) {
			NotifyMessage message = messages.get(id);
			if (message != null) {
				message.clear();
			}
			notificationManager.cancel(id);
		}
	}

	public void postNotification(INotification notification) {
		int id = notification.getId();
		NotifyMessage message = messages.get(id);
		if (message == null) {
			message = new NotifyMessage();
			messages.put(id, message);
		}
		// Every post is added to the bucket, but it becomes the displayed entry only when
		// shouldShow agrees; nothing appears until dispatchNotification.
		message.addMessage(notification, shouldShow(notification));
	}

	public final void dispatchNotification(int notifyId) {
		// Without a handler, the notification is built and shown on the calling thread.
		if (handler == null) {
			showNotificationById(notifyId);
		} else {
			handler.post(new NotificationRunnable(notifyId));
		}
	}

	private void showNotificationById(final int notifyId) {
		NotifyMessage message = messages.get(notifyId);
		// Nothing is shown while shouldShowPersonalNotify() returns true, but the bucket keeps its
		// contents.
		if(message!=null&&!LoochaSettings.shouldShowPersonalNotify()){
			showNotification(notifyId, message);
			vibrate2(message);
			playRingtone(message);
		}
	}

	private final class NotificationRunnable implements Runnable {
		private final int notifyId;

		public NotificationRunnable(int notifyId) {
			this.notifyId = notifyId;
		}

		@Override
		public void run() {
			showNotificationById(notifyId);
		}
	}

	private boolean shouldShow(INotification notification){
		// Hidden when the item is not notifiable or a stored flag matches its id and tag, or its
		// id with a null tag.
		return notification.isNotifiable()&&!flags.contains(new NotifyFlag(notification.getId(),notification.getTag()));
	}

}
