/*
 * Starts background data synchronisation in response to three broadcast actions. Each action runs
 * on a freshly started thread, keeping network and database work off the thread that delivers the
 * broadcast. The once action refreshes sync entities and visitors, then runs a remote sync. The
 * repeat action refreshes friends, groups, chat rooms, notices, personal messages and space
 * messages, and the pm action refreshes personal messages and chat rooms and schedules a group
 * notice check. Any other action is ignored.
 */
package com.teltano.loochadroid.campuscloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.RemoteSyncProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.utils.AppLogger;

public class DataSyncReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLogger.debug("DataSync", "action: ", action);
		// A broadcast without an action does nothing.
		if (null != action) {
			if (action.equals(BroadcastActions.dataSyncOnceAction)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(LoochaSettings.isLoggedIn()){
							Log.d("DataSync","begin data syncing once");
							ProcessorRegistry.getProcessor(SyncEntityProcessor.class).refresh();
							ProcessorRegistry.getProcessor(VisitorDao.class).refresh();
							try {
								// Only the remote sync is wrapped, so its failure is printed and
								// ends the thread quietly. An exception from either refresh above
								// would end the thread before the sync is reached.
								ProcessorRegistry.getProcessor(RemoteSyncProcessor.class).sync();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			} else if (action.equals(BroadcastActions.dataSyncRepeatAction)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(LoochaSettings.isLoggedIn()){
							Log.d("DataSync","begin data syncing repeat");
							ProcessorRegistry.getProcessor(FriendProcessor2.class).refresh();
							LoochaSettings.setInSync(true);
							GroupProcessor.getInstance().scheduleRefresh();
                            ProcessorRegistry.getProcessor(ChatRoomDao.class).refresh();
                            NoticesProcessor.getInstance().refreshNotices();
							ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).refresh();
							SpaceMessageProcessor3.getInstance().scheduleRefresh();
						}
						// This call is outside the login check, so the group chat refresh runs on
						// every repeat broadcast, logged in or not. The pm branch below does the
						// same.
						ProcessorRegistry.getProcessor(GpChatProcessor.class).refresh();
					}
				}).start();
			} else if(action.equals(BroadcastActions.dataSyncPmAction)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (LoochaSettings.isLoggedIn()) {
							Log.d("DataSync", "begin data syncing pm");
							ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).refresh();
							LoochaSettings.setInSync(true);
                            ProcessorRegistry.getProcessor(ChatRoomDao.class).refresh();
							GroupProcessor.getInstance().scheduleNoticeCheck();
						}
						ProcessorRegistry.getProcessor(GpChatProcessor.class).refresh();
					}
				}).start();
			}
		}
	}
}
