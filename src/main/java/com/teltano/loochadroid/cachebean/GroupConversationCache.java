/*
 * Holds the latest message of a group chat as a space-status cache entry and turns it into a
 * ConversationCache row for the conversation list. The content object is a PmConversation built by
 * createHolder, and both loadLegacyCursor and resolve cast getContent() to that class. Logo and
 * name come from the legacy cursor; when both are missing, resolve looks the group up through
 * GroupProcessor.
 */
package com.teltano.loochadroid.cachebean;

import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;

import java.util.List;

public class GroupConversationCache extends CacheSpaceStatus implements ModelProvider{

	public String groupLogo;
	public String groupName;

	public GroupConversationCache(){
		super(5,2005);
	}
	@Override
	public boolean usesSpaceType() {
		return true;
	}

	public PmConversation createHolder() {
		return new PmConversation();
	}
	@Override
	public MContentBean createContent() {
		return createHolder();
	}
	@Override
	@Deprecated
	public void loadLegacyCursor(Cursor cursor) {
		// The superclass read runs first, because the steps below read getContent, getUserEntity
		// and getMessageId.
		super.loadLegacyCursor(cursor);
		if (cursor != null) {
			int index = cursor.getColumnIndex("_logo");
			if (index != -1) {
				groupLogo = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_name");
			if (index != -1) {
				groupName = cursor.getString(index);
			}
			MContentBean content = getContent();
			// The prefix flag is true when the logged-in user published the message.
			if (content instanceof PmConversation) {
				((PmConversation) content).updatePrefix(TextUtils.equals(getUserEntity().publisherId, LoochaSettings.getLoginUserId()));
			}
			// Media attachments are fetched separately by message id and loaded into the same
			// content object.
			List<MContent> contents = SpaceMessageProcessor3.getInstance().getMediaMContents(getMessageId());
			((PmConversation) getContent()).loadFrom(contents);
		}
	}

	@Override
	public ConversationCache resolve() throws IllegalArgumentException {
		ConversationCache conversation = new ConversationCache();
		conversation.id = getOwnerId();
		conversation.category = 6;
		conversation.originalId = getMessageId();
		// The lookup runs only when both values are null; if only one is set, the other is used as
		// null.
		if (groupName == null && groupLogo == null) {
			Group group = GroupProcessor.getInstance().findGroup(getOwnerId());
			conversation.avatar = group.logo;
			conversation.setTitle(group.name);
		} else {
			conversation.avatar = groupLogo;
			conversation.setTitle(groupName);
		}
		conversation.setName(getUserEntity().publisherName);
		String message = ((PmConversation) getContent()).conversationText;
		// For an empty text, the fallback label is chosen in the order music, voice, photo, video;
		// if none apply, the message stays empty.
		if (TextUtils.isEmpty(message)) {
			if (((PmConversation) getContent()).getMusicCount() > 0) {
				message = BaseApplication.getInstance().getString(R.string.message_audio);
			} else if (!TextUtils.isEmpty(((PmConversation) getContent()).voiceUrl)) {
				message = BaseApplication.getInstance().getString(R.string.message_voice);
			} else if (((PmConversation) getContent()).getPhotoCount() > 0) {
				message = BaseApplication.getInstance().getString(R.string.message_thumb);
			} else if (((PmConversation) getContent()).getVideoCount() > 0) {
				message = BaseApplication.getInstance().getString(R.string.message_video);
			}
		}

		conversation.setMessage(message);
		conversation.outgoing = LoochaSettings.getLoginUserId().equals(getUserEntity().publisherId);
		conversation.setTime(getCreateTime());
		conversation.setStatus(getStatus());
		return conversation;
	}
}
