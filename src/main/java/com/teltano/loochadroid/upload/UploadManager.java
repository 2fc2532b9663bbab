/*
 * Singleton that runs upload jobs on background threads and keeps them in the _uploads SQLite
 * table so they can be retried. Callers register handlers keyed by item class and then submit a
 * message and a content list. enqueue checks that each object has a handler, builds an Upload and
 * starts a JobThread. A state-2 job is saved first to get a row id; whenever a run leaves a job in
 * state 1 or 2, its id goes into pendingIds. The single UploadWorker thread reloads those ids from
 * the database and retries them with exponential backoff. Every database method here runs under
 * the static lock.
 */
package com.teltano.loochadroid.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.Upload;
import com.teltano.loochadroid.model.UploadProxy;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.NetworkNotificationListener;
import com.teltano.loochadroid.utils.AppLogger;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadManager {

	private static final String TAG = UploadManager.class.getSimpleName();
	private static UploadManager instance = null;
	/**
	 * Serializes every read and write of _uploads across the JobThreads, the worker and other
	 * callers.
	 */
	private static Object lock = new Object();
	/**
	 * Ids waiting for a retry; capacity is 10000, and add or addAll throws IllegalStateException
	 * once the queue is full.
	 */
	private BlockingQueue<Long> pendingIds = new LinkedBlockingQueue<Long>(10000);
	/**
	 * The three registries are keyed by exact runtime class, so an object whose class is a
	 * subclass of a registered type is rejected by the require checks.
	 */
	private HashMap<Class<Object>, BaseUploadTask<Object>> msgHandlers = new HashMap<Class<Object>, BaseUploadTask<Object>>();
	private HashMap<Class<Object>, ContentHandler<Object>> handlers = new HashMap<Class<Object>, ContentHandler<Object>>();
	private HashMap<Class<Object>, BatchHandler<Object>> deleteHandlers = new HashMap<Class<Object>, BatchHandler<Object>>();

	/**
	 * Started in the constructor, so the first getInstance call also launches the retry thread.
	 */
	private UploadWorker worker = new UploadWorker();

	private UploadManager() {
		worker.start();
	}

	/**
	 * Queues the id of every stored job, for example after a restart; calling it twice queues each
	 * id twice.
	 */
	public void restorePending() {
		List<Long> uploadIds = queryPendingIds();
		pendingIds.addAll(uploadIds);
	}

	/**
	 * A later handler for the same class replaces the earlier one.
	 */
	public UploadManager registerHandler(ContentHandler handler) {
		handlers.put(handler.getItemClass(), handler);
		return this;
	}

	public UploadManager registerHandler(BaseUploadTask handler) {
		return registerMsgHandler(handler);
	}

	public UploadManager registerHandler(BatchHandler handler) {
		return registerDeleteHandler(handler);
	}

	public UploadManager registerMsgHandler(BaseUploadTask handler) {
		msgHandlers.put(handler.getEntityClass(), handler);
		return this;
	}

	public UploadManager registerDeleteHandler(BatchHandler handler) {
		deleteHandlers.put(handler.getEntityClass(), handler);
		return this;
	}

	/**
	 * createInstance re-checks under the class lock, so concurrent first calls still build a
	 * single instance.
	 */
	public static UploadManager getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	/**
	 * State 2 makes JobThread persist the job before running it.
	 */
	public void submit(Object msg, List<Object> content, UploadListener callback) {
		enqueue(msg, content, 2, callback, false, false);
	}

	public void submit(Object msg, List<Object> content, UploadListener callback, boolean deleteOnFail) {
		enqueue(msg, content, 2, callback, deleteOnFail, false);
	}

	public void submit(Object msg, List<Object> content) {
		submit(msg, content, null);
	}

	public void submitAnonymous(Object msg, List<Object> content, boolean visitorAnonymousUser, UploadListener callback) {
		enqueue(msg, content, 2, callback, false, visitorAnonymousUser);
	}

	/**
	 * State 1 runs the job without saving it to _uploads first.
	 */
	public void submitAlternate(Object msg, List<Object> content, UploadListener callback) {
		enqueue(msg, content, 1, callback, false, false);
	}

	public void submitAlternate(Object msg, List<Object> content) {
		submitAlternate(msg, content, null);
	}

	public void submit(List<Object> content, UploadListener callback) {
		submit(null, content, callback);
	}

	/**
	 * Unlike the other list-only submit overloads, this one takes the delete-handler path through
	 * submitBatch.
	 */
	public void submit(List<Object> content) {
		submitBatch(content, null);
	}

	public void submitBatch(List<Object> content, UploadListener callback) {
		submitJob(2, content, callback);
	}

	/**
	 * Unlike enqueue, a missing handler here is caught and only logged, so the caller gets no
	 * exception and no job runs.
	 */
	private void submitJob(int state, List<Object> content, UploadListener callback) {
		try {
			if (content == null) {
				content = new ArrayList<Object>(1);
			}

			for (Object obj : content) {
				requireDeleteHandler(obj);
			}
			Upload job = new Upload(1, null, state, content, 1);
			runJob(job, callback);
		} catch (Exception e) {
			AppLogger.error(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Null entries in content pass validation, and a null list becomes an empty one so the job
	 * always holds a list.
	 */
	private void enqueue(Object msg, List<Object> content, int state, UploadListener callback, boolean deleteOnFail, boolean isVisitorAnonymousUser) {
		if (msg != null) {
			requireMsgHandler(msg);
		}

		if (content != null) {
			for (Object obj : content) {
				requireHandler(obj);
			}
		} else {
			content = new ArrayList<Object>();
		}
		Upload job = new Upload(msg, content, state);
		job.deleteOnFail = deleteOnFail;
		job.isVisitorAnonymousUser = isVisitorAnonymousUser;
		runJob(job, callback);
	}

	/**
	 * Each job gets its own thread, so submit returns at once and several jobs can run at the same
	 * time.
	 */
	private void runJob(Upload job, UploadListener callback) {
		JobThread task = new JobThread(job, callback);
		task.start();
	}

	private void requireHandler(Object obj) {
		if (obj != null) {
			if (!(handlers.get(obj.getClass()) != null)) {
				throw new IllegalArgumentException("No Handler for type "
						+ obj.getClass().getName());
			}
		}
	}
	private void requireMsgHandler(Object obj) {
		if (obj != null) {
			if (!(msgHandlers.get(obj.getClass()) != null)) {
				throw new IllegalArgumentException("No MsgHandler for type "
						+ obj.getClass().getName());
			}
		}
	}
	private void requireDeleteHandler(Object obj) {
		if (obj != null) {
			 if (!(deleteHandlers.get(obj.getClass()) != null)) {
				 throw new IllegalArgumentException("No Delete Handler for type "
						 + obj.getClass().getName());
			}
		}
	}

	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
	}

	/**
	 * Returns null when no handler is registered for the class.
	 */
	public static ContentHandler<?> getHandler(Class<?> objClass) {
		return getInstance().handlers.get(objClass);
	}

	public static BaseUploadTask<Object> getMsgHandler(Class<?> objClass){
		return getInstance().msgHandlers.get(objClass);
	}

	public static BatchHandler<?> getDeleteHandler(Class<?> objClass) {
		return getInstance().deleteHandlers.get(objClass);
	}

	/**
	 * Serializes the job through UploadProxy into the _obj_data blob and writes the new row id
	 * into job.id. insert returns -1 on failure, which makes JobThread drop the job; an exception
	 * before the insert leaves job.id as it was.
	 */
	public static void saveJob(Upload job) {
		synchronized (lock) {
			try {
				ContentValues cv = new ContentValues();
				UploadProxy uploadProxy=new UploadProxy();
				uploadProxy.initializeProxy(job);
				cv.put("_obj_data", uploadProxy.getContentBytes());
				job.id = DatabaseHelper.getInstance().getWritableDatabase().insert("_uploads", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AppLogger.debug(TAG, new Object[] { "save job:", Long.valueOf(job.id) });
	}

	/**
	 * Rewrites the blob of the row matching job.id and returns the number of rows changed, which
	 * is 0 if the row is gone.
	 */
	public static int updateJob(Upload job) {
		int result;
		synchronized (lock) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			ContentValues cv = new ContentValues();
			UploadProxy uploadProxy=new UploadProxy();
			uploadProxy.initializeProxy(job);
			cv.put("_obj_data", uploadProxy.getContentBytes());
			result = db.update("_uploads", cv,
					"_id=?", new String[] { String
							.valueOf(job.id) });
			AppLogger.debug(TAG, new Object[] { "update job:", Long.valueOf(job.id) });
		}
		return result;
	}

	/**
	 * An id of -1 marks a job that was never stored, so no delete is attempted and 0 is returned.
	 */
	public static int deleteJob(long jobId) {
		int result = 0;

		synchronized (lock) {
			if (-1L != jobId) {
				result = DatabaseHelper.getInstance().getWritableDatabase().delete(
						"_uploads",
                        "_id=?", new String[] { String.valueOf(jobId) });

				AppLogger.debug(TAG, new Object[] { "delete job:", Long.valueOf(jobId) });
			}

			return result;
		}
	}

	/**
	 * Returns null for id -1, for a missing row, or when decoding throws. The id is set from the
	 * argument, and a null content list is replaced so callers can iterate it.
	 */
	public static Upload queryJob(long id) {
		if (-1L == id) {
			return null;
		}

		AppLogger.debug(TAG, new Object[] { "Query job:", Long.valueOf(id) });
		synchronized (lock) {
			String sql = "SELECT * FROM _uploads where _id = '" + id + "'";
			Cursor cursor = DatabaseHelper.getInstance().query(sql);
			if (cursor == null) {
				return null;
			}

			Upload upload = null;
			try {
				if (cursor.moveToFirst()) {
					byte[] objData = cursor.getBlob(cursor
							.getColumnIndex("_obj_data"));
					UploadProxy proxy=new UploadProxy();
					proxy.setContentBytes(objData);
					upload = proxy.convertProxy();
					upload.id = id;
					if (upload.content == null) {
						upload.content = new ArrayList<Object>();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}

			return upload;
		}
	}

	/**
	 * Returns the ids of all stored jobs, or an empty list when the query yields no cursor.
	 */
	public static List<Long> queryPendingIds() {
		synchronized (lock) {
			List<Long> idList = new ArrayList<Long>();
			Cursor cursor = DatabaseHelper.getInstance().query(" SELECT _id FROM _uploads");
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					idList.add(Long.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
				}
				cursor.close();
			}
			return idList;
		}
	}

	private class JobThread extends Thread {
		private UploadListener callback;
		private Upload upload;

		public JobThread(Upload upload, UploadListener callback) {
			this.upload = upload;
			this.callback = callback;
		}

		@Override
		public void run() {
			// If the insert failed (id -1), the job is dropped without running and the callback is
			// never called.
			if (this.upload.state == 2) {
				UploadManager.saveJob(this.upload);

				if (this.upload.id == -1L) {
					return;
				}
			}

			UploadTask ut = new UploadTask(this.upload, this.callback);
			try {
				// Exceptions are only printed; the state read afterwards decides whether the job
				// is retried.
				ut.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			int state = ut.getState();
			// States 1 and 2 mean the job is unfinished, so its id goes to UploadWorker; any other
			// state ends the job here.
			switch (state) {
			case 2:
			case 1:
				UploadManager.this.pendingIds.add(this.upload.id);
			}
		}
	}

	/**
	 * Single consumer of pendingIds. It registers for network events so that connect() can wake it
	 * while it waits for a retry.
	 */
	private class UploadWorker extends Thread implements NetworkNotificationListener  {
		/**
		 * Backoff is in milliseconds: 15 s at first, doubled after each ConnectException, and
		 * capped at 480 s.
		 */
		private int initialBackoff = 15000;

		private int maxBackoff = 480000;

		private int backoff;

		public UploadWorker() {
			super("Upload");
		}

		@Override
		public void run() {
			try {
				ConnectionService.getInstance().registerNetworkNotificationListener(this);
				while (true) {
					// take blocks until an id arrives, and the job is reloaded from the database;
					// a null result, such as a deleted row or id -1, is skipped.
					Upload upload = UploadManager.queryJob(UploadManager.this.pendingIds.take().longValue());
					if (upload != null) {
						UploadTask ut = new UploadTask(upload);
						// Retries while the task stays in state 1 or 2. A ConnectException waits
						// and tries again, while any other exception abandons this job but keeps
						// the worker alive.
						while ((ut.getState() == 2) || (ut.getState() == 1)) {
							try {
								ut.execute();
								resetBackoff();
							} catch (ConnectException e) {
								increaseBackoff();
								waitForRetry();
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * When offline, waits with no timeout until connect() notifies; when online, waits up to
		 * the current backoff, which connect() can also cut short.
		 */
		private void waitForRetry() {
			if (!(ConnectionService.getInstance().isConnected())) {
				try {
					synchronized(this) {
						this.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (this.backoff > 0) {
                try {
                    synchronized(this){
                        this.wait(this.backoff);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
		}

		private void resetBackoff() {
			this.backoff = 0;
		}

		/**
		 * Starting from 0, the sequence is 15000, 30000, 60000, 120000, 240000, 480000, and it
		 * then stays at 480000.
		 */
		private void increaseBackoff() {
			if (this.backoff == 0) {
				this.backoff = this.initialBackoff;
			} else if (this.backoff >= this.maxBackoff) {
				this.backoff = this.maxBackoff;
			} else {
				this.backoff *= 2;
			}
		}

		@Override
		public void connect() {
			synchronized(this) {
				this.backoff = 0;
				this.notify();
			}
		}

		@Override
		public void disconnect() {
		}
	}
}
