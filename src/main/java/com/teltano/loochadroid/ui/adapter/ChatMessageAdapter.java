/*
 * Renders group chat rows from a cursor. bindView rebuilds a GpChatCache from the current row,
 * sets the avatar and send-status icon according to the holder's view type, then shows one
 * attachment presentation chosen by the attachment type code, and finally sets the time label by
 * comparing against the previous row. Taps on a failed-status icon open a resend confirmation,
 * long presses open a copy, delete and resend menu, and answer-option taps are passed to the
 * StringPairView given at construction. chatTarget supplies the menu title, so it has to be set
 * before a long press is handled.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.GpChatCache;
import com.teltano.loochadroid.cachebean.MContentList;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.campuscloud.presenter.StringPairView;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.ui.command.CommandDispatcher;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Public chat render adapter.
 *
 * 公共聊天渲染适配器
 */
public class ChatMessageAdapter extends AdapterChatBase implements AdVisibilityListener {
    /**
     * Only its title is read, as the heading of the long-press menu.
     */
    private MediaResource chatTarget;
    /**
     * Compared with the logged-in user id to decide which anonymous member's avatar is shown on
     * view type 1 rows.
     */
    private String currentUserId;
    /**
     * Receives the chat id and the chosen option string from onItemClick; may be null, in which
     * case taps are ignored.
     */
    private StringPairView itemClickListener;
    public ChatMessageAdapter(Context  context, StringPairView itemClickListener) {
        super(context);
        this.itemClickListener = itemClickListener;
    }

    public void setChatTarget(MediaResource chatTarget) {
        this.chatTarget = chatTarget;
    }

    public void setCurrentUserId(String currentUserId){
        this.currentUserId  = currentUserId;
    }
    //1.发送:direction =  true 2.接收：direction=false
    @Override
    protected boolean isOwnMessage(Cursor cursor) {
        // The direction column is stored as text and turned into a boolean by ValueParser.
        return ValueParser.parseBoolean(cursor.getString(cursor.getColumnIndex("_direction")));
    }

    @Override
    protected boolean isSharedContent(Cursor cursor) {
        // A full cache object is rebuilt from the row only to ask whether its attachment is
        // unsupported.
        GpChatCache chatCache = new GpChatCache();
        chatCache.fromCursor(cursor);
        return chatCache.hasUnsupportedAttach();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows that the base class binds as update messages skip all chat-specific binding below.
        if(bindUpdateMessage(view,context,cursor)){
            return;
        }
        GpChatCache chatCache = new GpChatCache();
        chatCache.fromCursor(cursor);
        // With no holder in the tag nothing is bound, not even the time label.
        final AdapterChatBase.ChatItemHolder holder = (AdapterChatBase.ChatItemHolder) view.getTag();
        if(holder!=null) {
            // The group view carries the cache object so that onLongClick can build its menu from
            // it.
            holder.groupView.setTag(R.id.cache_element, chatCache);
            FriendCache friendCache = new FriendCache(chatCache.friendId, chatCache.friendName, chatCache.friendAvatar);
            holder.avatarView.setClickable(false);
            // View type 1 rows get an anonymous avatar plus a send-status icon; view type 0 rows
            // get the friend's own avatar.
            if(holder.viewType == 1) {
                GpMember member;
                // When the adapter's user is the logged-in user, that user's anonymous member is
                // used, otherwise the general one; if neither exists the avatar is cleared with
                // setCacheUser(null).
                if(TextUtils.equals(currentUserId, LoochaSettings.getLoginUserId())) {
                    member = LoochaSettings.getAnonymousMemberForUser();
                } else {
                    member = LoochaSettings.getAnonymousMember();
                }
                if(member != null) {
                    holder.avatarView.setAvatar(member.avatar);
                } else {
                    holder.avatarView.setCacheUser(null);
                }

                // A recycled row may still be spinning from an earlier sending state, so the
                // animation is stopped before the new status is applied.
                stopRotateAnimation(holder.statusView);
                final int status = chatCache.getStatus();
                // The click listener is cleared first so a reused row does not keep a resend
                // handler from a previous failed message.
                holder.statusView.setOnClickListener(null);
                // Status -1 shows a spinning sending icon with no tag; status 1 shows a failed
                // icon tagged with the cache and clickable for resend; any other status hides the
                // icon.
                if (status == -1) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setImageResource(R.drawable.ic_pm_sending);
                    holder.statusView.setTag(R.id.cache_element, null);
                    startRotateAnimation(holder.statusView);
                } else if (status == 1) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setImageResource(R.drawable.ic_pm_failed);
                    holder.statusView.setTag(R.id.cache_element, chatCache);
                    holder.statusView.setOnClickListener(this);
                } else {
                    holder.statusView.setVisibility(View.INVISIBLE);
                    holder.statusView.setImageResource(0);
                }
            }else if(holder.viewType==0){
                holder.avatarView.setCacheUser(friendCache);
            }
            // Every optional section is hidden first so a reused row never shows a previous
            // attachment; only the branch matching the type makes one visible again.
            if (chatCache.attach != null) {
                //answer
                if(holder.answerHolder!=null) {
                    holder.answerHolder.setRootVisible(false);
                }
                //card
                if(holder.cardHolder!=null) {
                    holder.cardHolder.setRootVisible(false);
                }
                holder.messageHolder.setGroupVisible(false);
                try {
                    // Types 2, 4 and 8 share the image path; the boolean passed to bindImage is
                    // true only for type 8.
                    if (chatCache.attach.type == 2L
                            || chatCache.attach.type == 4L
                            || chatCache.attach.type == 8L) {
                        MContent content = GpChatCache.toContent(chatCache.attach);
                        if (content != null) {
                            List<MContent> list = new ArrayList<MContent>();
                            list.add(content);
                            MContentList mContentList = new MContentList(list);
                            holder.messageHolder.setGroupVisible(true);
                            String url = chatCache.attach.src;
                            // A source that is not a recognised media file gets ".jpg" appended,
                            // so "abc" becomes "abc.jpg".
                            if (!FileUtils.isMediaFile(chatCache.attach.src)) {
                                url = chatCache.attach.src + ".jpg";
                            }
                            // Width and height arrive as strings; a non-numeric value throws
                            // NumberFormatException, which the catch below prints.
                            holder.messageHolder.bindImage(url, chatCache.attach.type == 8L, mContentList,
                                    Integer.parseInt(chatCache.attach.width), Integer.parseInt(chatCache.attach.height));
                        }
                    } else if (chatCache.attach.type == 1024L) {
                        // The card is shown only when ensureCardView returns true, otherwise the
                        // row stays without a card.
                        if (holder.ensureCardView()) {
                            holder.cardHolder.setRootVisible(true);
                            FriendCache cachePerson = new FriendCache(chatCache.attach.id, chatCache.attach.name, chatCache.attach.src);
                            holder.cardHolder.bindUser(cachePerson, chatCache.attach.school);
                            holder.cardHolder.setStatusText(context.getString(R.string.str_click_gain_detail));
                        }
                    } else if (chatCache.attach.type == 256L) {
                        // Only the first decoded model is used, and its message id is set to this
                        // chat's id before the voice view is bound.
                        List<?> models = GpChatCache.toMessages(chatCache.attach);
                        if (models.size() > 0) {
                            Object model = models.get(0);
                            if (model instanceof SyncFileCache) {
                                SyncFile syncFile = ((SyncFileCache) model).syncFile;
                                syncFile.messageId = chatCache.chatId;
                                holder.messageHolder.setGroupVisible(true);
                                holder.messageHolder.bindVoice(syncFile);
                            }
                        }
                    } else if (chatCache.attach.type == 16L) {
                        List<?> models = GpChatCache.toMessages(chatCache.attach);
                        if (models.size() > 0) {
                            Object model = models.get(0);
                            if (model instanceof SyncFileCache) {
                                SyncFile syncFile = ((SyncFileCache) model).syncFile;
                                syncFile.messageId = chatCache.chatId;
                                // The music entry reads its file size from the metadata JSON;
                                // musicState, locale and chatRoom come from the base class.
                                AudioFileMetadata metadata = JsonSerializer.fromJsonSafe(syncFile.meta_data, AudioFileMetadata.class);
                                holder.messageHolder.setGroupVisible(true);
                                holder.messageHolder.bindMusic(chatCache.attach.name, metadata.fileSize, musicState, locale, chatRoom, syncFile);
                            }
                        }
                    } else if (chatCache.attach.type == 1L) {
                        // Type 1 is plain text taken from the attachment's m field.
                        holder.messageHolder.setGroupVisible(true);
                        holder.messageHolder.bindText(chatCache.attach.m);
                    } else if (chatCache.attach.type == 512L) {
                        if (holder.ensureAnswerView()) {
                            holder.answerHolder.setRootVisible(true);
                            // This adapter and the cache are passed along so an option tap reaches
                            // onItemClick carrying the message.
                            holder.answerHolder.bindQuestion(chatCache.attach.m, chatCache.attach.options, this, chatCache);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // bindTime runs last because it moves the cursor away from the current row.
            bindTime(cursor, holder.timeView);
        }
    }

    // Compares with the previous row; the cursor is left on that row.
    @Override
    protected void bindTime(Cursor cursor, TextView textView) {
        long sendTime = cursor.getLong(cursor.getColumnIndex("_time"));
        // The direction value stands in for the sender when deciding how to label the time.
        String sendUserId = cursor.getString(cursor.getColumnIndex("_direction"));


        // On the first row the cursor stays put, so the row is compared with itself and preTime
        // equals sendTime.
        if(!cursor.isFirst()){
            cursor.moveToPrevious();
        }
        long preTime = cursor.getLong(cursor.getColumnIndex("_time"));
        String perUserId = cursor.getString(cursor.getColumnIndex("_direction"));

        updateTimeLabel(textView,sendTime,sendUserId, preTime, perUserId);
    }


    @Override
    public void onClick(View v) {
        // Only the status icon is handled here; it carries a cache tag only in the failed state,
        // so a sending icon does nothing.
        switch (v.getId()) {
            case R.id.id_item_status:
                final GpChatCache chatCache = (GpChatCache) v.getTag(R.id.cache_element);
                if (chatCache != null) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                    builder.setTitleRes(com.teltano.loochadroid.R.string.alert_title);
                    builder.setMessageRes(R.string.sure_to_resend);
                    builder.setPositiveButtonRes(R.string.menu_gp_chat_message_resend, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // The same extra key is used as by the long-press menu, so the resend
                            // command reads the message from either path.
                            intent.putExtra("cachePersonalMessage",chatCache);
                            // The resend is run through CommandDispatcher with the menu string id
                            // as the command key.
                            CommandDispatcher.getInstance(context).execute(R.string.menu_gp_chat_message_resend, intent, context, null);
                        }
                    });
                    builder.setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel,null);
                    builder.create().show();
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        super.prepareDialog(view);
        // prepareDialog runs before this check; in selection mode false is returned so the long
        // press gets default handling.
        if(selectionMode) return false;
        GpChatCache chatCache = (GpChatCache) view.getTag(R.id.cache_element);

        if(chatCache == null) return false;

        Intent intent = new Intent();
        intent.putExtra("cachePersonalMessage", chatCache);

        ArrayList<Integer> menuICTitles = new ArrayList<Integer>();
        // Copy appears only for non-empty type 1 text, delete always, resend only for status 1; a
        // failed text "hi" gives copy, delete and resend in that order.
        if(chatCache.attach != null && chatCache.attach.type == 1L && !TextUtils.isEmpty(chatCache.attach.m)) {
            intent.putExtra("message_text", chatCache.attach.m);
            menuICTitles.add(R.string.menu_personal_message_copy);
        }
        menuICTitles.add(R.string.menu_gp_chat_message_delete);
        if (chatCache.getStatus() == 1) {
            menuICTitles.add(R.string.menu_gp_chat_message_resend);
        }

        dialog.show(getContext(),menuICTitles,chatTarget.title,intent);
        return true;
    }

    @Override
    public void onItemAction(int position, Object extra) {

    }

    @Override
    public void onItemClick(View view){
        // The position tag holds the chosen option as a String and the object tag holds the cache;
        // both must have those types and a listener must be set.
        Object tag = view.getTag(com.teltano.loochadroid.R.id.position);
        Object tagObject = view.getTag(R.id.object);
        if(tag instanceof  String && tagObject instanceof GpChatCache && itemClickListener != null){
            itemClickListener.sendResponse(((GpChatCache) tagObject).chatId, (String) tag);
        }
    }
}
