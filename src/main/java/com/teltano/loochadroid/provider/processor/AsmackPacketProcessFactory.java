/*
 * Routes pushed packets to parsers by their category code. dispatch looks up a parser with
 * getProcessor and hands it the raw packet text. Categories without a parser are dropped and
 * reported as unprocessed. The shared instance must be installed with setInstance before
 * getInstance is used, and subclasses can add categories or supply the group parsers that the base
 * leaves null.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.utils.AppLogger;

public class AsmackPacketProcessFactory {

    private static final String TAG = AsmackPacketProcessFactory.class.getSimpleName();
    private static AsmackPacketProcessFactory instance = null;
    /**
     * Only a call made while no instance is set takes effect; later factories are ignored.
     */
    public static void setInstance(AsmackPacketProcessFactory factory){
        if(instance == null) {
            instance = factory;
        }
    }
    /**
     * Logs an error and returns null if setInstance has not run yet.
     */
    public static AsmackPacketProcessFactory getInstance(){
        if(instance == null) {
            AppLogger.error(TAG, "AsmackPacketProcessFactory not init");
        }
        return instance;
    }
    
    /**
     * Every packet is first logged to the PushConnection tag file. Returns true only when a parser
     * was found and its load call returned; exceptions from load reach the caller.
     */
    public boolean dispatch(String category, String packetMsg) {
        boolean processed = false;
    	AppLogger.logToTagFile("PushConnection", category," ===> " , packetMsg);
        ObjectParser<?> processor = getProcessor(category);
        if(processor != null) {
            processor.load(packetMsg);
            processed = true;
        }
        return processed;
    }

    /**
     * category must not be null. "bp" is a known code but yields null without a warning, while
     * unknown codes yield null after logging one. In this class "gp" and "gr" also yield null,
     * because their getters return null.
     */
    protected ObjectParser<?> getProcessor(String category) {
        ObjectParser<?> processor = null;
        if(category.equals("ko")) {
            processor = getStringProcessor();
        } else if(category.equals("pm")) {
            processor = getPersonalMessageProcessor();
        } else if(category.equals("ms")) {
            processor = getSpaceMessageProcessor();
        } else if(category.equals("bp")) {
            // known category without a processor
            ;
        } else if(category.equals("fr")) {
            processor = getFriendProcessor();
        } else if(category.equals("gp")) {
            processor = getGroupProcessor();
        } else if(category.equals("gr")) {
            processor = getGroupMemberProcessor();
        } else if(category.equals("nt")) {
            processor = getNoticeProcessor();
        } else if(category.equals("gc")) {
            processor = getGpChatProcessor();
        } else {
            AppLogger.warn("asmack packet processor action method", "unknown type ", category);
        }
        return processor;
    }

    public ObjectParser<PersonalMessage> getPersonalMessageProcessor() {
        return (ObjectParser) ProcessorRegistry.getProcessor(PersonalMessageProcessor.class);
    }

    public ObjectParser<SpaceMessage> getSpaceMessageProcessor() {
        return SpaceMessageProcessor3.getInstance();
    }

    public ObjectParser<Friend> getFriendProcessor() {
        return (ObjectParser) ProcessorRegistry.getProcessor(FriendProcessor2.class);
    }

    public ObjectParser<Group> getGroupProcessor() {
        return null;
    }

    public ObjectParser<GMember> getGroupMemberProcessor() {
        return null;
    }

    public ObjectParser<Notice> getNoticeProcessor() {
        return NoticesProcessor.getInstance();
    }

    /**
     * A fresh PushMessageProcessor is built on every call, so each packet in this category gets
     * its own parser.
     */
    public ObjectParser<String> getStringProcessor() {
        PushMessageProcessor shortMessage = new PushMessageProcessor();
        return shortMessage;
    }


    public ObjectParser<GpChat> getGpChatProcessor() {
        return (ObjectParser) ProcessorRegistry.getProcessor(GpChatProcessor.class);
    }
}
