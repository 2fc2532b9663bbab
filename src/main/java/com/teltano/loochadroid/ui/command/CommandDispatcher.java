/*
 * Maps menu string-resource ids to Command objects and runs the one that matches a chosen menu
 * item. The first getInstance call builds the single dispatcher and fills the map once; later
 * calls return the same object and ignore their context. execute looks up the action id and passes
 * the intent, context and cookie through. A missing mapping, or any NullPointerException thrown by
 * the command, becomes a short error toast.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.cachebean.ModerationAction;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher {

    private static CommandDispatcher instance;
    /**
     * Keyed by string-resource id. Several ids can share one command instance, and a later put
     * with the same key replaces the earlier entry.
     */
    public Map<Integer, Command> commands;

    /**
     * The context is only checked for null and is not stored; the map does not depend on it.
     */
    private CommandDispatcher(Context context){
        if (context==null)
            throw new NullPointerException("context can't to be null");
        registerCommands();
    }

    private void registerCommands() {
        commands = new HashMap<>();

        // chat group
        commands.put(R.string.menu_multi_delete, new MultiDeleteCommand());
        commands.put(R.string.menu_group_notice_delete, new DeleteNoticeCommand());
        commands.put(R.string.menu_group_notice_delete_all, new DeleteConversationCommand());
        commands.put(R.string.set_read, new ClearNoticeDataCommand());

        // message list
        commands.put(R.string.menu_conversation_delete, new MarkConversationReadCommand());
        commands.put(R.string.menu_personal_message_copy, new PersonalMessageCopyCommand());

        // One instance serves both personal-message delete and push-call-log delete, so it is held
        // in a local variable.
        PersonalMessageDeleteCommand personalMessageDeleteCommand=new PersonalMessageDeleteCommand();
        commands.put(R.string.menu_personal_message_delete, personalMessageDeleteCommand);
        commands.put(R.string.menu_gp_chat_message_delete, new DeletePersonalMessageCommand());
        commands.put(R.string.menu_personal_message_forward, new PersonalMessageForwardCommand());
        commands.put(R.string.menu_personal_message_resend, new PersonalMessageResendCommand());
        commands.put(R.string.menu_group_chat_message_resend, new ResendSpaceMessageCommand());
        commands.put(R.string.menu_gp_chat_message_resend, new ResendPersonalMessageCommand());
        commands.put(R.string.menu_personal_message_invite, new DeleteSinglePersonalMessageCommand());
        commands.put(R.string.menu_personal_message_invite_all, new DeletePersonalMessageListCommand());

        //chat room
        commands.put(R.string.menu_chat_room_delete, new DeleteChatMessageCommand());
        commands.put(R.string.menu_chat_room_resend, new ResendChatMessageCommand());

        // Stick and cancel-stick map to the same instance. That command acts on the conversation's
        // category, not on which menu item was chosen.
        ConversationStickCommand conversationStickCommand=new ConversationStickCommand();
        commands.put(R.string.menu_conversation_stick, conversationStickCommand);
        commands.put(R.string.menu_conversation_stick_cancel, conversationStickCommand);
        commands.put(R.string.menu_push_call_log_delete, personalMessageDeleteCommand);

        commands.put(R.string.menu_friend_delete, new DeleteFriendCommand());
        commands.put(R.string.menu_close_friend_delete, new DeleteCloseFriendCommand());
        commands.put(R.string.menu_contact_delete, new DeleteContactCommand());

        // space message
        commands.put(R.string.menu_space_message_copy, new SpaceMessageCopyCommand());

        // Shared by the delete entries for space messages, photos, leave messages and topics,
        // which all read the same "cache_space_message" extra.
        SpaceMessageDeleteCommand spaceMessageDeleteCommand=new SpaceMessageDeleteCommand();
        commands.put(R.string.menu_space_message_delete, spaceMessageDeleteCommand);

        commands.put(R.string.menu_space_message_resend, new SpaceMessageResendCommand());
        commands.put(R.string.menu_space_photo_delete, spaceMessageDeleteCommand);
        commands.put(R.string.menu_space_leave_message_delete, spaceMessageDeleteCommand);
        commands.put(R.string.menu_space_topic_delete, spaceMessageDeleteCommand);

        commands.put(R.string.menu_space_comment_copy, new SpaceCommentCopyCommand());
        commands.put(R.string.menu_space_comment_delete, new SpaceCommentDeleteCommand());
        commands.put(R.string.menu_space_comment_resend, new SpaceCommentResendCommand());


        commands.put(R.string.menu_space_photo_detail, new SpaceMessagePhotoViewCommand());

        commands.put(R.string.menu_friends_alias, new EditFriendCommand());

        // activity message
        commands.put(R.string.menu_activity_message_delete, new ActivityMessageDeleteCommand());

        // moderation action
        for (ModerationAction action : ModerationAction.values()) {
            // Each ModerationAction value adds its own title-resource key and a command built by
            // createAction.
            commands.put(action.getTitleRes(), action.createAction());
        }

        commands.put(R.string.delete_activity_player , new ActivityPlayerDeleteCommand());


    }

    /**
     * Creation is checked twice, the second time under the class lock, so concurrent first callers
     * build only one dispatcher. Only the first caller's context is ever checked for null.
     */
    public static CommandDispatcher getInstance(Context context){
        if (instance==null)
            synchronized (CommandDispatcher.class){
                if (instance==null)
                    instance=new CommandDispatcher(context);
            }
        return instance;
    }

    /**
     * action must be a key registered above; for example, R.string.menu_space_topic_delete runs
     * the shared SpaceMessageDeleteCommand. An unknown id throws a NullPointerException that is
     * caught below.
     */
    public void execute(int action, Intent intent, Context context, Object cookie){
        try {
            Command command = commands.get(action);
            if (command!=null)
                command.execute(intent, context, cookie);
            else
                throw new NullPointerException("command is null");
        }catch (NullPointerException e){
            // This catch also takes NullPointerExceptions raised inside a command, such as from a
            // null intent, and shows the generic unknown-error toast instead.
            e.printStackTrace();
            ToastHelper.showToast(context,
                    R.string.string_unknown_error, Toast.LENGTH_SHORT);
        }
    }
}
