/*
 * Feeds incoming chat-room messages to the message store through one background worker thread
 * started by the lazily created singleton. enqueue adds to an unbounded blocking queue; the worker
 * takes each message, looks up its room by ownerId, and stores it only when that room is cached
 * with a non-empty display name. Otherwise the message is parked by room id and a room refresh is
 * requested; requeuePending(roomId) moves it back onto the queue.
 */
package com.teltano.loochadroid.http;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatRoomMessageQueue {
	private static ChatRoomMessageQueue instance;
	/**
	 * Keyed by the message's ownerId, the room id checked against the room cache.
	 */
	private Map<Long, ChatRoomMessage> pendingMessages = new HashMap<Long, ChatRoomMessage>(1);
	private LinkedBlockingQueue<ChatRoomMessage> messageQueue = new LinkedBlockingQueue<ChatRoomMessage>();

	private ChatRoomMessageWorker worker = new ChatRoomMessageWorker();

	private ChatRoomMessageQueue() {
		this.worker.start();
	}

	/**
	 * Synchronized so only one instance, and so only one worker thread, is ever created.
	 */
	public static synchronized ChatRoomMessageQueue getInstance() {
		if (instance == null) {
			instance = new ChatRoomMessageQueue();
		}
		return instance;
	}

	/**
	 * Does nothing unless a message is parked for exactly this room id.
	 */
	public synchronized void requeuePending(long newRoomId) {
		if (pendingMessages == null || pendingMessages.isEmpty() || !pendingMessages.containsKey(newRoomId))
			return;
		ChatRoomMessage messageInPending = pendingMessages.get(newRoomId);
		pendingMessages.remove(newRoomId);
		enqueue(messageInPending);
	}

	public synchronized void enqueue(ChatRoomMessage message) {
		if (message != null) {
			messageQueue.add(message);
		}
	}

	class ChatRoomMessageWorker extends Thread {
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				try {
					// Blocks the worker until a message arrives.
					ChatRoomMessage message = messageQueue.take();
					GroupCache room = ProcessorRegistry.getProcessor(ChatRoomDao.class).fetchRoomCache(String.valueOf(message.ownerId));
					if (room != null && !TextUtils.isEmpty(room.getDisplayName())) {
						ProcessorRegistry.getProcessor(ChatRoomMessageDao.class).receiveMessage(message);
					} else {
						// room not known yet: hold the message until requeuePending, then refresh rooms
						// This put runs on the worker thread under the same lock as
						// requeuePending, and before the refresh, so a requeue for the same room
						// finds the message.
						synchronized (ChatRoomMessageQueue.this) {
							pendingMessages.put(message.ownerId, message);
						}
						ProcessorRegistry.getProcessor(ChatRoomDao.class).refresh();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interupted
					messageQueue.clear();
				} catch (Exception e) {
					// Any other failure drops the current message; the loop continues with the
					// next.
					e.printStackTrace();
				}
			}
		}
	}
}
