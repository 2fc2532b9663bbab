/*
 * Sends a personal message to several receivers in two phases that share one receiver-to-id map.
 * create stores one local PersonalMessage per receiver and returns the map. send receives that map
 * as its tag, queues a per-receiver record in MessageUploadCacheManager, sends or resends the
 * message through PersonalMessageProcessor, and applies the returned id list to the stored
 * records. onFailure applies the same map with no id list. Both later calls cast the tag to
 * HashMap, so create must run first.
 */
package com.teltano.loochadroid.upload;

import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.error.ServerStatusException;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageSentSync extends BaseUploadTask<MessageSent> {
	private static final String tag = MessageSentSync.class.getSimpleName();
	@Override
	public Object create(MessageSent item, List<MContent> content)
			throws Exception {
		// The map must stay a HashMap because send and onFailure cast the tag to that type.
		Map<String, String> idMap = new HashMap<String, String>();
		List<PersonalMessage> inputMessages = new ArrayList<PersonalMessage>();

		for (String receiver : item.receivers) {
			PersonalMessage inputPersonalMessage = new PersonalMessage();
			inputPersonalMessage.content = content;
			inputPersonalMessage.message_type = Integer.toString(item.type);
			inputPersonalMessage.delete = String.valueOf(false);
			inputPersonalMessage.setDir(true);
			inputPersonalMessage.read = String.valueOf(true);
			inputPersonalMessage.enterprise_id = item.enterpriseId;
			inputPersonalMessage.other = receiver;
			// An empty sendTime falls back to the current SNTP time in milliseconds, as a string.
			inputPersonalMessage.time = TextUtils.isEmpty(item.sendTime) ? Long.toString(SntpTimeService.getInstance()
					.getCurrentTime()) : item.sendTime;
					// Every locally stored copy starts with status -1.
					inputPersonalMessage.status = -1;
					// On a resend every receiver reuses reSendSourceId as its message id;
					// otherwise each receiver gets its own random UUID. A receiver listed twice
					// keeps only the last id in idMap.
					inputPersonalMessage.message = TextUtils.isEmpty(item.reSendSourceId) ? UUID.randomUUID().toString()
							: item.reSendSourceId;
			inputMessages.add(inputPersonalMessage);
			idMap.put(inputPersonalMessage.other, inputPersonalMessage.message);
		}

		// All copies are saved in one call, after the loop.
		ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).saveMessages(inputMessages);
		AppLogger.debug(tag, "savePmFriend : ",idMap.toString());
		return idMap;
	}

	@Override
	public int send(MessageSent item, List<MContent> content,Object tag)
			throws Exception {
		// The tag is expected to be the map returned by create; a missing receiver key yields a
		// null message id.
		HashMap<String, String> idMap = (HashMap<String, String>)tag;
		for (String receiver : item.receivers) {
			PersonalMessage inputPersonalMessage = new PersonalMessage();
			inputPersonalMessage.message = idMap.get(receiver);
			inputPersonalMessage.other = receiver;
			inputPersonalMessage.content = content;
			// Blocked receivers get message_type "0" and all others get "2".
			if (ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(receiver)) {
				inputPersonalMessage.message_type = String.valueOf(0);
			} else {
				inputPersonalMessage.message_type = String.valueOf(2);
			}
			MessageUploadCacheManager.getInstance().enqueue(inputPersonalMessage);
		}

		item.content = content;
		try {
				PersonalMessageProcessor processor =  ProcessorRegistry.getProcessor(PersonalMessageProcessor.class);
				// Type 2 goes through resendMessage and every other type through sendMessage. The
				// idList from either result is matched against idMap in applyRecords.
				processor.applyRecords(idMap, (item.type == 2 ? processor.resendMessage(item)
						: processor.sendMessage(item)).idList, item);
			return 0;
		}catch(ConnectException e){
			if (!TextUtils.isEmpty(item.reSendSourceId)) {
				AppHelper.showToast(BaseApplication.getInstance().getString(R.string.network_error_try_later));
			}
			throw e;
		}catch(ResponseCodeException ex){
			throw ex;
		}catch(ServerResponseException serverResponseException){
			throw new ServerStatusException(serverResponseException.getStatusMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onFailure(MessageSent item, Object tag, int errorCode,
			long responseTime, boolean retriedTimeOut) {
		HashMap<String, String> idMap = (HashMap<String, String>) tag;
		PersonalMessageProcessor processor =  ProcessorRegistry.getProcessor(PersonalMessageProcessor.class);
		// Passing null instead of an id list lets the processor update the records created earlier
		// without server ids.
		processor.applyRecords(idMap, null,item);
		return true;
	}

	@Override
	public Class getEntityClass() {
		return MessageSent.class;
	}

}
