/*
 * Extends the base push factory with campus categories: login notices, chat rooms, chat pushes and
 * chat-room messages. It also supplies real group and group-member parsers in place of the base's
 * null ones. Its own categories are checked before the base lookup, so they win over any base code
 * with the same name.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.campuscloud.dao.ChatPushDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMessageDao;
import com.teltano.loochadroid.campuscloud.chatroom.ChatPushCache;
import com.teltano.loochadroid.campuscloud.chatroom.ChatRoomMessageProcessor;
import com.teltano.loochadroid.campuscloud.chatroom.ChatRoomProvider;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.LoginNotice;

public class CampusPacketProcessFactory extends AsmackPacketProcessFactory {
    @Override
    protected ObjectParser<?> getProcessor(String category) {
        // These two codes return null before the base lookup, so they count as unprocessed without
        // triggering the unknown-type warning.
        if (category.equals("Relation") || category.equals("ue")) {
            return null;
        } else if (category.equals("ln")) {
            return getLoginNoticeProcessor();
        } else if (category.equals("cr")) {
            return getCampusRoomProcessor();
        } else if (category.equals("cp")) {
            return getChatPushProcessor();
        } else if (category.equals("crm")) {
            return getChatRoomMessageProcessor();
        }
        return super.getProcessor(category);
    }

    @Override
    public ObjectParser<Group> getGroupProcessor() {
        return GroupProcessor.getInstance();
    }

    @Override
    public ObjectParser<GMember> getGroupMemberProcessor() {
        return GMemberProcessor.getInstance();
    }

    public ObjectParser<LoginNotice> getLoginNoticeProcessor() {
        return LoginNoticeProcessor.getInstance();
    }

    public ObjectParser<Group> getCampusRoomProcessor() {
        // The registry is keyed by the DAO class, and its result is cast to the matching provider
        // type. A registration of any other type would throw ClassCastException here.
        return (ChatRoomProvider) ProcessorRegistry.getProcessor(ChatRoomDao.class);
    }

    public ObjectParser<ChatPush> getChatPushProcessor() {
        return (ChatPushCache) ProcessorRegistry.getProcessor(ChatPushDao.class);
    }

    public ObjectParser<ChatRoomMessage> getChatRoomMessageProcessor() {
        return (ChatRoomMessageProcessor) ProcessorRegistry.getProcessor(ChatRoomMessageDao.class);
    }
}
