/*
 * Handles the delete path for personal messages. syncRemote marks a message as deleted and removes
 * qualifying ones through PersonalMessageProcessor. saveAll stores a whole list through the
 * processor, while saveLocal and saveMessage do nothing.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;

public class PersonalMessageSync extends BatchHandler {
	@SuppressWarnings({ "unused" })
	private static final String tag = PersonalMessageSync.class.getSimpleName();

	@Override
	public Class getEntityClass() {
		return PersonalMessage.class;
	}

	@Override
	public void syncRemote(Object message) throws Exception {
		this.markDeleted((PersonalMessage) message);
	}

	@Override
	public void onComplete(Object message) throws Exception {
	}

	public void saveMessage(PersonalMessage message) throws Exception {
	}

	@Override
	public void saveAll(List message) throws Exception {
		ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).saveMessages(message);
	}

	@Override
	public void saveLocal(Object message) throws Exception {
		this.saveMessage((PersonalMessage) message);
	}

	public void markDeleted(PersonalMessage message) throws Exception {
		message.delete = String.valueOf(true);
		int stateMessageType = ValueParser.parseInt(message.message_type);
		// Deletion is skipped for message types 150 and 50, for any status other than 0, and for
		// ids containing "-", such as the UUIDs made by MessageSentSync.create.
		if (stateMessageType != 150 && stateMessageType != 50
				&& message.status == 0 && !message.getId().contains("-")) {
			ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).deleteMessage(message.getId());
		}
	}

}
