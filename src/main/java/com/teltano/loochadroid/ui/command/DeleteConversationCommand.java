/*
 * Deletes conversations by handing notice records to UploadManager. The input is either a
 * "noticelist" of beans, which are submitted at once, or a "latestNoticeTime" string. In the
 * second case LoadNoticesTask collects, in the background, the _id of each row returned by
 * queryIdsBeforeTime and then submits one bean that lists them as receivers. The extras are
 * checked in that order, so the first one present wins; with neither, only a warning is logged.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteConversationCommand implements Command {

	@Override
	public void execute(Intent intent, Context context, Object lastCommandResult) {
		if (intent.hasExtra("noticelist")) {
			// The beans are copied into a List<Object> because submit takes that type, and Java
			// generics don't accept an ArrayList<NoticeCacheBean> in its place.
			ArrayList<NoticeCacheBean> list = (ArrayList<NoticeCacheBean>)intent.getSerializableExtra("noticelist");
			List<Object> submitList = new ArrayList<>();
			for(NoticeCacheBean noticeCacheBean : list){
				submitList.add(noticeCacheBean);
			}
			UploadManager.getInstance().submit(submitList);
		} else if (intent.hasExtra("latestNoticeTime")){
			String latestNoticeTime = intent.getStringExtra("latestNoticeTime");
			// When no category extra is present, 2 is used.
			int conversationCategory = intent.getIntExtra("conversation_category", 2);
			// A null or empty time string skips deletion without any log.
			if(!TextUtils.isEmpty(latestNoticeTime)) {
				new LoadNoticesTask(latestNoticeTime, conversationCategory).execute(1, new Void[0]);
			}
		}else {
			AppLogger.warn("ConversationDeleteCommand", "has no converstaion");
		}
	}

	public static class LoadNoticesTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, NoticeCacheBean> {

		/**
		 * Null unless a caller sets it before the task finishes; onPostExecute passes it to
		 * submitBatch as it stands.
		 */
		public UploadListener listener;
		/**
		 * Holds the latestNoticeTime value passed by execute; it is the argument to
		 * queryIdsBeforeTime and is also copied into the bean's conversationId.
		 */
		private String conversationId;
		private int category;

		public LoadNoticesTask(String conversationId, int category) {
			this.conversationId = conversationId;
			this.category = category;
		}

		@Override
		protected NoticeCacheBean doInBackground(Void... params) {
			Cursor c = NoticesProcessor.getInstance().queryIdsBeforeTime(conversationId);
			// The set drops duplicate ids, so three rows with ids a, a, b give two receivers; the
			// receiver order then follows the set, not the cursor.
			Set<String> ids = new HashSet<String>();
			// A null cursor is treated like an empty one and leads to a null result.
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String id = c.getString(c.getColumnIndex("_id"));
					ids.add(id);
					c.moveToNext();
				}
				c.close();
			}
			List<String> result = new ArrayList<String>(ids);
			// Returning null when no ids were found makes onPostExecute submit nothing.
			if (result.isEmpty()) {
				return null;
			}
			NoticeCacheBean noticeCacheBean = new NoticeCacheBean();
			noticeCacheBean.receivers = result;
			noticeCacheBean.cached = true;
			noticeCacheBean.conversationCategory = category;
			noticeCacheBean.conversationId = conversationId;
			return noticeCacheBean;
		}

		@Override
		protected void onPostExecute(NoticeCacheBean noticeCacheBean) {

			if (noticeCacheBean != null) {
				List<Object> submitList = new ArrayList<>();
				submitList.add(noticeCacheBean);
				UploadManager.getInstance().submitBatch(submitList,listener);
			}
		}
	}
}
