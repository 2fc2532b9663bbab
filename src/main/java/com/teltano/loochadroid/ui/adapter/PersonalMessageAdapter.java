/*
 * Binds private chat rows from a cursor on top of AdapterChatBase, building one
 * PersonalMessageCacheBean per row. Own messages show the logged-in user's avatar and a send
 * status icon: spinning while sending, a failed icon that offers a resend, or nothing. Others show
 * the session user, or, for game messages from an admin game account, the game's name and icon.
 * Trick questions (type 44) get an answer panel and every other body goes to the base binder. Long
 * press builds a menu from copy, delete, forward and resend items.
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
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.PersonalMessageCacheBean;
import com.teltano.loochadroid.cachebean.PmConversation;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.campuscloud.presenter.CampusFeedView;
import com.teltano.loochadroid.app.CampusContentFactory;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.PMTrick;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.ui.command.CommandDispatcher;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;

public class PersonalMessageAdapter extends AdapterChatBase implements AdVisibilityListener {
    /**
     * Supplies the other party through createUserCache; it must be set before bindView or
     * onLongClick runs.
     */
    private MediaResource session;
    /**
     * Starts at 10; notifySelectionChanged returns it and only setPageSize changes it.
     */
    private int pageSize = 10;
    /**
     * Receives showPair calls from onItemClick; may be null.
     */
    private CampusFeedView listener;

    public PersonalMessageAdapter(Context context, CampusFeedView listener) {
        super(context);
        this.listener = listener;
    }

    public void setSession(MediaResource session) {
        this.session = session;
    }

    @Override
    protected boolean isOwnMessage(Cursor cursor) {
        // The "_direction" column is parsed as a boolean; true marks the row as sent by the
        // logged-in user.
        boolean result = ValueParser.parseBoolean(cursor.getString(cursor.getColumnIndex("_direction")));
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows that bindUpdateMessage handles skip all the binding below.
        if (bindUpdateMessage(view, context, cursor)) {
            return;
        }

        PersonalMessageCacheBean message = new PersonalMessageCacheBean();
        // A new bean per bind, tagged on the group view below, so long press reads the row as it
        // was bound.
        message.loadFromCursor(cursor);
        int messageType = message.getConversationType();
        int extraType = message.getExtraType();
        PmConversation body = message.messageBody;

        ChatItemHolder holder = (ChatItemHolder) view.getTag();
        holder.groupView.setTag(R.id.cache_element, message);
        FriendCache cacheUser = createUserCache(cursor);
        // viewType 1 is own, 0 is others; any other value gets no avatar binding.
        if (holder.viewType == 1) {//own message
            User currentUser = LoochaSettings.getCurrentUser();
            FriendCache own = new FriendCache(LoochaSettings.getLoginUserId(), currentUser.name, currentUser.avatar);
            holder.avatarView.setCacheUser(own);
            // A recycled view may still spin or hold a click listener, so both are reset before
            // the status is chosen.
            stopRotateAnimation(holder.statusView);
            int status = message.getStatus();
            holder.statusView.setOnClickListener(null);
            // Status -1 is sending, 1 is failed, anything else is sent. Only a failed row tags the
            // bean on the status view and listens for clicks; a sending row tags null so a click
            // returns early.
            if (status == -1) {//in progress
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_pm_sending);
                holder.statusView.setTag(R.id.cache_element, null);
                startRotateAnimation(holder.statusView);
            } else if (status == 1) {//failed
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_pm_failed);
                holder.statusView.setTag(R.id.cache_element, message);
                holder.statusView.setOnClickListener(this);
            } else {//success
                holder.statusView.setVisibility(View.INVISIBLE);
                holder.statusView.setImageResource(0);
            }
        } else if (holder.viewType == 0) {//others
            boolean isGame = false;
            // For extra type 43 the last type-43 content is parsed as PMAppInfo. The game's
            // identity replaces the sender only when the sender is an admin game; the share button
            // background is set for every type-43 message, the win background for conversation
            // type 12 and the lose one for any other.
            if (extraType == 43) {//game type
                MContent content = message.getContents().findLastByType(43);
                PMAppInfo info = (PMAppInfo) new CampusContentFactory().parseContent(43, content.getObject_data());
                if (LoochaSettings.isAdminGame(cacheUser.userId)) {//Admin
                    isGame = true;
                    holder.avatarView.setClickable(false);
                    holder.avatarView.setCacheUser(new FriendCache(info.id, info.name, info.icon));
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(info.name);
                }
                if (messageType == 11
                        || messageType == 13) {
                    holder.messageHolder.setShareGotoBackground(R.drawable.bg_button_challenge_lose);
                } else if (messageType == 12) {
                    holder.messageHolder.setShareGotoBackground(R.drawable.bg_button_challenge_win);
                } else {
                    holder.messageHolder.setShareGotoBackground(R.drawable.bg_button_challenge_lose);
                }
            }
            // Resets a recycled view to a normal sender: clickable avatar, name hidden.
            if (!isGame) {
                holder.avatarView.setClickable(true);
                holder.avatarView.setCacheUser(cacheUser);
                holder.nameView.setVisibility(View.GONE);
            }
        }
        // The answer panel and content group are hidden first; bindMessageContent shows only what
        // this message needs.
        if (holder.answerHolder != null) {
            holder.answerHolder.setRootVisible(false);//answers
        }
        holder.messageHolder.setGroupVisible(false);//contents
        bindMessageContent(holder, message.messageId, body, cacheUser);
        //time
        bindTime(cursor, holder.timeView);
    }

    @Override
    protected void bindMessageContent(ChatItemHolder holder, String itemId, PmConversation body, FriendCache senderUser) {
        // Type 44 shows the question only when ensureAnswerView succeeds and the last type-44
        // content holds a PMTrick; otherwise the row shows no content. All other types go to the
        // base binder.
        int messageType = body.conversationType;
        switch (messageType) {
            case 44: {
                if (holder.ensureAnswerView()) {
                    PMTrick trick = (PMTrick) body.contentBuffer.findLastByType(messageType).getBase();
                    if (trick != null) {
                        holder.answerHolder.setRootVisible(true);
                        holder.answerHolder.bindQuestion(trick.title, trick.options, this, itemId);
                    }
                }
            }
            break;
            default:
                super.bindMessageContent(holder, itemId, body, senderUser);
        }
    }

    @Override
    protected void bindTime(Cursor cursor, TextView view) {
        // Reads this row's time and direction, then steps back one row so updateTimeLabel can
        // compare it with the previous message. On the first row the cursor does not move, so the
        // row is compared with itself. Because the cursor ends up on another row, bindView calls
        // this last, after every read of its own row.
        String timeValue = cursor.getString(cursor.getColumnIndex("_time"));
        String direction = cursor.getString(cursor.getColumnIndex("_direction"));
        if (!cursor.isFirst()) {
            cursor.moveToPrevious();
        }
        String beforeValue = cursor.getString(cursor.getColumnIndex("_time"));
        String beforeDirection = cursor.getString(cursor.getColumnIndex("_direction"));
        updateTimeLabel(view, ValueParser.parseLong(timeValue), direction, ValueParser.parseLong(beforeValue), beforeDirection);
    }

    /**
     * 创建当前的会话用户，sub class override it
     *
     * @param mCursor 当前指向cursor
     * @return 当前用户
     */
    protected FriendCache createUserCache(Cursor mCursor) {
        // Every row gets the same session user regardless of the cursor position.
        FriendCache cacheUser = session.getResource();
        return cacheUser;
    }

    @Override
    public void onClick(View v) {
        int mId = v.getId();
        // Only the status icon is handled, and its tag is null unless the row failed.
        if (mId == R.id.id_item_status) {
            final PersonalMessageCacheBean element = (PersonalMessageCacheBean) v.getTag(R.id.cache_element);
            if (element == null) {
                return;
            }
            if (notifySelectionChanged() == 2 && element.getMessageType() == 0) {
                setPageSize(2);
            }
            // Resend goes through a confirmation dialog; on confirm the bean is passed as
            // "cachePersonalMessage" to the command registered under the resend string id.
            new CustomDialog.Builder(getContext())
                    .setTitleRes(com.teltano.loochadroid.R.string.alert_title).setMessageRes(R.string.sure_to_resend)
                    .setPositiveButtonRes(R.string.menu_personal_message_resend, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("cachePersonalMessage", element);
                            CommandDispatcher.getInstance(context).execute(R.string.menu_personal_message_resend, intent, context, null);
                        }
                    })
                    .setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null)
                    .create().show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // prepareDialog runs even in selection mode; selection mode then leaves the press
        // unconsumed and shows no menu.
        super.prepareDialog(v);
        if (selectionMode) {
            return false;
        }
        boolean supportMenu = false;
        PersonalMessageCacheBean element = (PersonalMessageCacheBean) v.getTag(R.id.cache_element);
        if (element == null) {
            return supportMenu;
        }
        Intent intent = new Intent();
        intent.putExtra("cachePersonalMessage", element);

        ArrayList<Integer> menuCandidates = new ArrayList<Integer>();
        // Copy is offered only for non-empty text; delete is offered for every message.
        String textMessage = element.messageBody.textMessage;
        if (!TextUtils.isEmpty(textMessage)) {
            intent.putExtra("message_text", textMessage);
            menuCandidates.add(R.string.menu_personal_message_copy);
        }
        //对于所有消息default支持删除
        menuCandidates.add(R.string.menu_personal_message_delete);

        // Forward is offered unless the extra type is 4, 5 or 36 to 39. For other types a
        // shared-message content (type 54) with an empty message_id blocks it; if the lookup
        // throws, base stays null and forwarding is allowed.
        int type = element.getExtraType();
        if (!(type == 4 || type == 5 || type == 36 || type == 37
                || type == 38 || type == 39)) {
            PMShareMessageInfo base = null;
            try {
                base = (PMShareMessageInfo) element.getContents().findLastByType(54).getBase();
            } catch (Exception e) {
            }
            if (base == null || !TextUtils.isEmpty(base.message_id)) {
                menuCandidates.add(R.string.menu_personal_message_forward);
            }
        }

        // Resend appears only for status 1, the same failed state that shows the failed icon.
        if (element.getStatus() == 1) {
            menuCandidates.add(R.string.menu_personal_message_resend);
        }
        // The menu title is the session user's name.
        FriendCache cacheUser = createUserCache(getCursor());
        dialog.show(getContext(), menuCandidates, cacheUser.name, intent);
        supportMenu = true;
        return supportMenu;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int notifySelectionChanged() {
        return pageSize;
    }

    @Override
    public void onItemClick(View v) {
        // Both the position and object tags must be strings; otherwise the tap is ignored.
        Object tag = v.getTag(com.teltano.loochadroid.R.id.position);
        Object object = v.getTag(R.id.object);
        if (tag instanceof String && object instanceof String) {
            if (listener != null) {
                listener.showPair((String) object, (String) tag);
            }
        }
    }

    @Override
    public void onItemAction(int type, Object obj) {
    }
}
