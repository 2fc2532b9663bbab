/*
 * A one-to-one chat screen built on ChatBaseActivity, driven by a single lazily made
 * BlockUserPresenter that serves both as the presenter builder and as the adapter's presenter. The
 * presenter calls back into this screen: showPhoto supplies the friend, setTextCount switches the
 * tool bar and editor mode and rebuilds the popup menu, setEnabled updates the block label, and
 * showData passes a cursor to setData. Menu items, tool-bar clicks and the add-friend dialog's
 * dismissal are passed on to presenter methods. Handlers that read friend.url need showPhoto to
 * have run first.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.CampusFeedView;
import com.teltano.loochadroid.campuscloud.presenter2.BlockUserPresenter;
import com.teltano.loochadroid.campuscloud.view.PMSendView;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.adapter.AdapterChatBase;
import com.teltano.loochadroid.ui.adapter.PersonalMessageAdapter;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.MenuItemView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.presenter.ReceiverPresenter;
import com.teltano.mvp.presenter.callback.DataCallback;

public class ActPersonalChat extends ChatBaseActivity implements DialogInterface.OnDismissListener, android.view.View.OnClickListener, DataCallback, PMSendView {

    private static final String TAG = ActPersonalChat.class.getSimpleName();
    private MenuItemView shieldItem;
    private MenuItemView addItem;
    private PersonalMessageAdapter chatAdapter;
    /**
     * Mirrors the last setEnabled value and picks the block or unblock wording in the confirmation
     * dialog.
     */
    private boolean blocked = false;
    private CampusFeedView chatPresenter;
    /**
     * Null until showPhoto; the add click checks for it, but the menu handlers do not.
     */
    private MediaResource friend;

    private View toolButton;

    @Override
    public void showData(Object data, boolean isRefresh) {
        // The data is always treated as a Cursor.
        Cursor cursor = (Cursor) data;
        setData(cursor, isRefresh);
    }

    @Override
    protected ItemPresenter createPresenterBuilder() {
        // Returns the same instance the adapter receives, so both work on one presenter.
        return getChatPresenter();
    }

    /**
     * A single BlockUserPresenter is created lazily and shared by the adapter and
     * createPresenterBuilder.
     */
    protected CampusFeedView getChatPresenter() {
        if (null == chatPresenter) {
            chatPresenter = createChatPresenter();
        }
        return chatPresenter;
    }

    /**
     * Factory used once by getChatPresenter; overriding it changes the presenter for both the
     * adapter and the screen.
     */
    protected CampusFeedView createChatPresenter() {
        return new BlockUserPresenter();
    }

    @Override
    protected int getSendEditorLayout() {
        return R.layout.layout_personal_chat_send_editor;
    }

    @Override
    protected int getToolBarLayout() {
        return R.layout.layout_personal_chat_tool_bar;
    }

    @Override
    protected void initToolBar(View toolBar) {
        toolButton = toolBar.findViewById(R.id.id_chat_tool_button);
        shieldItem = (MenuItemView) toolBar.findViewById(R.id.id_shield);
        addItem = (MenuItemView) toolBar.findViewById(R.id.id_add);
        shieldItem.setOnClickListener(this);
        addItem.setOnClickListener(this);
    }

    @Override
    protected void initToolMenu() {
        // The stick item starts with the cancel label; showPhoto and setTextCount add the same id
        // again with a label taken from the stored stick state.
        addPopupItem(R.id.id_conversation_up, getString(com.teltano.loochadroid.campuscloud.R.string.menu_conversation_stick_cancel), R.drawable.ic_conversation_up, 0);
        addPopupItem(R.id.delete_data, getString(com.teltano.loochadroid.campuscloud.R.string.clear_up_msg), R.drawable.ic_delete_all_msg, 0);
        addPopupItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);
    }

    @Override
    public void onMenuItemSelected2(int id) {
        switch (id) {
            case R.id.delete_data: {
                showClearDialog();
                break;
            }
            case R.id.id_start_chat_room: {
                ((CampusFeedView) getPresenter()).showText(friend.url);
                break;
            }
            case R.id.id_conversation_up: {
                refreshStickMenu();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void showClearDialog() {
        ((CampusFeedView) getPresenter()).clearItems();
    }

    @Override
    protected AdapterChatBase createAdapter() {
        if (null == chatAdapter) {
            // Created once and shared with the chat presenter.
            chatAdapter = new PersonalMessageAdapter(this, getChatPresenter());
        }
        return chatAdapter;
    }

    @Override
    public void setData(Cursor cursor, boolean isRefresh) {
        /****
         * 初次进入聊天窗口，界面无消息，
         * 若陌生人给发送一条验证消息，且processor中保存的用户状态是：陌生人；则将这条消息保存在通知消息中
         * 转换为可以回复消息的状态
         */
        if (cursor != null && ((CampusFeedView) getPresenter()).getCount() == 0
                && !ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(friend.url)
                && cursor.moveToLast()) {
            int index = cursor.getColumnIndex("_message_type");
            if (index != -1) {
                int type = cursor.getInt(index);
                if (type == 2) {
                    ((CampusFeedView) getPresenter()).onResult(2);
                    return;
                }
            }
        }
        super.setData(cursor, isRefresh);
    }



    @Override
    public void showPhoto(MediaResource friend) {
        // Kept for the menu, the add button and the stick toggling.
        this.friend = friend;
        addPopupItem(R.id.id_conversation_up, getString(LoochaSettings.isMessageStuck(friend.url) ? R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick)
                , R.drawable.ic_conversation_up, 0);
        setTitleText(new FriendCache(friend.url, friend.title, friend.extra).getDisplayName());
        // The editor's receivers are reset, then the friend is added, so messages go to this
        // friend.
        this.editorView.getPresenter().reset();
        ((ReceiverPresenter) this.editorView.getPresenter()).addReceiver(friend);
        ((PersonalMessageAdapter) adapter).setSession(friend);
        // The chat-room item is removed when the logged-in user is listed for this friend under
        // "admin_set".
        if (LoochaSettings.containsGroupMember("admin_set", friend.url, LoochaSettings.getLoginUserId())) {
            removePopupItem(R.id.id_start_chat_room);
        }
        // Returns the friend's id as "friendUserId" with RESULT_OK, so the caller receives it when
        // this screen finishes.
        Intent intent = new Intent();
        intent.putExtra("friendUserId", friend.url);
        setResult(RESULT_OK, intent);
        // Tests the lowest bit of switchValue: 5 & 1 is 1 and applies the cached profile extra,
        // while 4 & 1 is 0 and skips it.
        if ((ServerSetting.getServerSetting().switchValue & 1) > 0) {
            ProfileCache profileCache = CampusPreferences.getCachedInfo();
            if (profileCache != null) {
                applyProfileExtra(profileCache.extra);
            }
        }

    }

    @Override
    public void setTextCount(int count) {
        ((ReceiverPresenter) this.editorView.getPresenter()).setSendType(count);
        if (adapter instanceof PersonalMessageAdapter) {
            ((PersonalMessageAdapter) adapter).setPageSize(count);
        }
        // The menu is rebuilt from scratch. Count 0 hides the tool button, enables multimedia and
        // adds the stick item. Count 2 shows the tool button and disables multimedia, with no
        // stick item. Other counts leave both controls unchanged. Delete and chat-room items are
        // always added last.
        clearPopupMenu();
        if (count == 0) {
            toolButton.setVisibility(View.GONE);
            editorView.setMultimediaEnabled(true);
            addPopupItem(R.id.id_conversation_up, getString(LoochaSettings.isMessageStuck(friend.url) ? R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick)
                    , R.drawable.ic_conversation_up, 0);
        } else if (count == 2) {
            toolButton.setVisibility(View.VISIBLE);
            editorView.setMultimediaEnabled(false);
        }
        addPopupItem(R.id.delete_data, getString(R.string.clear_up_msg), R.drawable.ic_delete_all_msg, 0);
        addPopupItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);
    }

    /***
     * 屏蔽好友
     */
    @Override
    public void setEnabled(boolean isEnable) {
        // Stored so the next shield click picks the matching confirmation wording.
        blocked = isEnable;
        if (isEnable) {
            shieldItem.setText(getString(R.string.enable_message));
        } else {
            shieldItem.setText(getString(R.string.ignore_message));
        }
    }

    private AddFriendWithVoiceDialog addFriendDialog;

    /**
     * Created once; the dismiss listener lets onDismiss read the result.
     */
    private AddFriendWithVoiceDialog getAddFriendDialog() {
        if (null == addFriendDialog) {
            addFriendDialog = new AddFriendWithVoiceDialog(this);
            addFriendDialog.create();
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_shield) {
            // Cancel has no listener and only closes the dialog; OK calls the presenter's
            // showEmpty.
            CustomDialog blockDialog = new CustomDialog.Builder(this).setTitle(R.string.alert_title)
                    .setMessage(blocked ? R.string.accost_unblock_alert_msg : R.string.accost_block_alert_msg).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CampusFeedView) getPresenter()).showEmpty();
                        }
                    }).create();
            blockDialog.show();
        } else if (v.getId() == R.id.id_add) {
            if (null != friend) {
                getAddFriendDialog().showWithFriend(friend);
            }
        } else if (v.getId() == R.id.id_trick) {
            ((CampusFeedView) getPresenter()).hideLoading();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == addFriendDialog) {
            // The network is checked when the dialog closes; offline, a toast is shown whatever
            // the result. Results 1 and 3 pass the friend, message and voice items, and differ
            // only in the final flag.
            if (NetworkUtils.isNetworkAvailable(this)) {
                switch (addFriendDialog.getResult()) {
                    case 1: {
                        ((CampusFeedView) getPresenter()).addItem(addFriendDialog.getFriend(), addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), false);
                    }
                    break;
                    case 3: {
                        ((CampusFeedView) getPresenter()).addItem(addFriendDialog.getFriend(), addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), true);
                    }
                    break;
                }
            } else {
                ToastHelper.showToast(this, getString(R.string.str_no_network), Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * The label comes from the boolean returned by toggleStickMessage; true gives the cancel-stick
     * label.
     */
    public void refreshStickMenu() {
        addPopupItem(R.id.id_conversation_up, getString(LoochaSettings.toggleStickMessage(friend.url) ? R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick)
                , R.drawable.ic_conversation_up, 0);
    }

}
