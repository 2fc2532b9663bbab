/*
 * Remembers outgoing messages queued for upload, grouped by upload type, so a later sent message
 * with the same receiver and content can be matched to one already queued. enqueue turns each
 * UploadMessage into a Job in the TaskQueue for its type. findMatchingJobId looks for a queued job
 * with the same receiver and the same text or item id and returns that job's message id. removeJob
 * drops jobs by that id, and each TaskQueue guards its list with its own lock.
 */
package com.teltano.loochadroid.service;

import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUploadCacheManager {
	private Map<String,TaskQueue> queuesByType = new HashMap<String, TaskQueue>();
	
	/**
	 * Created eagerly when the class loads.
	 */
	private static MessageUploadCacheManager instance = new MessageUploadCacheManager();
	
	public static MessageUploadCacheManager getInstance(){
		return instance;
	}
	
	private MessageUploadCacheManager(){
	}
	
	public void enqueue(UploadMessage uploadMessage){
		String jobType = uploadMessage.getUploadType();
		TaskQueue taskQueue = queuesByType.get(jobType);
		if(taskQueue == null){
			taskQueue = new TaskQueue();
			queuesByType.put(jobType, taskQueue);
		}
		taskQueue.addJob(uploadMessage);
	}
	
	/**
	 * Only messages marked as sent are matched; any other message, or a type with no queue,
	 * returns null.
	 */
	public String findMatchingJobId(UploadMessage uploadMessage){
		String jobId = null;
		
		if(uploadMessage.isSendMsg()){
			String jobType = uploadMessage.getUploadType();
			TaskQueue taskQueue = queuesByType.get(jobType);
			if(taskQueue != null){
				jobId = taskQueue.findMatch(uploadMessage);
			}
		}
		
		return jobId;
	}

	public void removeJob(String jobType, String jobId){
		TaskQueue queue = queuesByType.get(jobType);
		if(queue != null){
			queue.removeById(jobId);
		}
	}
	
	static class TaskQueue{
		private List<Job> jobs;
		private Object lock;

		public TaskQueue() {
			this.jobs = new ArrayList<Job>();
			this.lock = new Object();
		}
		
		/**
		 * A message missing its id, receiver or contents fails Job construction; the exception is
		 * printed and the message is not queued.
		 */
		public void addJob(UploadMessage uploadMessage){
			synchronized(lock){
				try {
					Job job = new Job(uploadMessage);
					jobs.add(job);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The probe job is compared with the queued jobs in insertion order, and the first one
		 * that accepts it wins. For example, a queued job "a" to receiver "r" with text "hi",
		 * probed by a new message "b" to "r" with "hi", returns "a".
		 */
		public String findMatch(UploadMessage uploadMessage) {
			synchronized(lock){
				String jobId = null;
				try {
					Job job = new Job(uploadMessage);
					for(Job match: jobs)
					{
						if(match.tryMatch(job)){
							jobId = match.getMessageId2();
							break;
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				return jobId;
			}
		}

		public void removeById(String jobId) {
			synchronized(lock){
				if(jobId != null){
					// Iterates a copy so jobs can be removed from the live list without a
					// ConcurrentModificationException. Every job with the given id is removed, and
					// remove relies on equals comparing message ids.
					List<Job> localJobs = new ArrayList<Job>(jobs);
					for(Job job : localJobs){
						if(jobId.equals(job.getMessageId2())){
							jobs.remove(job);
						}
					}
					localJobs.clear();
				}
			}
		}
	}
	
	/**
	 * Reduced form of an upload used for matching: the message id, the receiver, and either text
	 * content or an attached item id.
	 */
	static class Job{
		private String messageId;
		private String receiveId;
		private String itemId;
		private String content;
		private String matchedId;
		
		@SuppressWarnings("rawtypes")
		public Job(UploadMessage uploadMessage) throws IllegalArgumentException {
			messageId = uploadMessage.getMessageId();
			if(messageId == null){
				throw new IllegalArgumentException(" UploadMessage: message_id can not be null ");
			}
			receiveId = uploadMessage.getReceiveId();
			if(receiveId == null){
				throw new IllegalArgumentException(" UploadMessage: receive_id can not be null ");
			}
			Object msgContentsObj = uploadMessage.getMsgContents();
			if(msgContentsObj == null){
				throw new IllegalArgumentException(" UploadMessage: MContent list can not be null ");
			}
			// For a list of contents, type 7 entries supply the item id and type 0 entries supply
			// the text, with a later entry of the same type overwriting an earlier one. For a
			// single attachment, type 1 supplies the text and types 16, 2, 4, 8 and 256 supply the
			// id. Any other shape leaves both fields null, and such a job can never match.
			if(msgContentsObj instanceof List){
				List msgContents = (List)msgContentsObj;
				for(Object msgContentObj : msgContents){
					if(msgContentObj instanceof MContent){
						MContent msgContent = (MContent)msgContentObj;
						int type = ValueParser.parseInt(msgContent.getType());
						switch(type){
						case 7:{
							itemId = msgContent.getItem();
						}
						break;
						case 0:{
							content = msgContent.getMessage();
						}
						break;
						}
					}
				}

			}else if(msgContentsObj instanceof MAttach){
				MAttach attach = (MAttach)msgContentsObj;
				if(attach.type == 1L){
					content = attach.m;
				}
				else if(attach.type == 16L
						|| attach.type == 2L
						|| attach.type == 4L
						|| attach.type == 8L
						|| attach.type == 256L){
					itemId = attach.id;
				}
			}
		}

		/**
		 * A queued job can match only once: on success it records the new job's id in matchedId,
		 * and the new job takes over the queued job's message id. A match needs the same receiver
		 * plus equal non-null text or an equal non-null item id.
		 */
		public boolean tryMatch(Job job) {
			boolean ret = false;
			if(matchedId == null && receiveId != null){
				if(receiveId.equals(job.receiveId) &&
						((content != null && content.equals(job.content)) ||
								(itemId != null && itemId.equals(job.itemId)))){
					matchedId = job.messageId;
					
					job.messageId = this.messageId;
					job.matchedId = matchedId;
					ret = true;
				}
			}
			return ret;
		}

		public String getMessageId2() {
			return messageId;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof Job) && 
					(this.messageId != null) && 
					(this.messageId.equals(((Job)o).messageId));
		}
	}

	public interface UploadMessage<MSG_CONTENT>{
		public String getMessageId();
		public String getReceiveId();
		public boolean isSendMsg();
		public MSG_CONTENT getMsgContents();
		public String getUploadType();
	}
}
