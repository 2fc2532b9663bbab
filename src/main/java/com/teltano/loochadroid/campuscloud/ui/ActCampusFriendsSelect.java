/*
 * Friend-picking screen built on SearchSelectBase. It supplies the layout and view ids and a
 * SelectResultPresenter, then reacts when a contact is chosen. Launch extras decide what a single
 * pick does: it either opens an InviteGroupDialog or goes straight to the presenter's setQuery
 * with null. When the dialog closes after sending, its message is passed to setQuery instead. The
 * presenter is cast to QueryPresenter at each use, so createPresenter must keep returning a
 * QueryPresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.BaseListPresenter;
import com.teltano.loochadroid.campuscloud.presenter.QueryPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.SelectResultPresenter;
import com.teltano.loochadroid.campuscloud.view.SearchResultView;
import com.teltano.loochadroid.ui.dialog.InviteGroupDialog;

import java.util.List;

/**
 * 搜索好友Activity.
 */
public class ActCampusFriendsSelect extends SearchSelectBase implements DialogInterface.OnDismissListener, SearchResultView {

    private InviteGroupDialog inviteDialog;
    /**
     * Stays false unless the launching intent carries the is_dialog_needed extra.
     */
    private boolean isDialogNeeded = false;
    /**
     * Group handed to the invite dialog; it stays null when the intent has no group extra.
     */
    private String group;

    @Override
    protected BaseListPresenter createPresenter() {
        return createSelectPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText((CharSequence) getString(com.teltano.loochadroid.campuscloud.R.string.str_friend_list));
        // Adds the count popup item, starting its label from the commit_count string with 0;
        // onMenuItemSelected2 handles its id.
        addPopupItem(com.teltano.loochadroid.campuscloud.R.id.id_count, getString(R.string.commit_count, 0));
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("is_dialog_needed")) {
                isDialogNeeded = intent.getBooleanExtra("is_dialog_needed", true);
            }
            if (intent.hasExtra("group")) {
                group = intent.getStringExtra("group");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return com.teltano.loochadroid.campuscloud.R.layout.layout_friend_select_new;
    }

    protected QueryPresenter<SearchResultView> createSelectPresenter() {
        return new SelectResultPresenter();
    }

    @Override
    protected int getSearchContentId() {
        return R.id.id_search_content;
    }

    @Override
    protected int getImageListId() {
        return R.id.id_image_list;
    }

    @Override
    protected int getItemLayoutId() {
        return com.teltano.loochadroid.campuscloud.R.layout.layout_friends_select_view;
    }

    @Override
    public void onContactSelected(FriendCache2 contact) {
        super.onContactSelected(contact);
        inviteFriendsIfReady();
    }

    @Override
    public void onMenuItemSelected2(int itemId) {
        switch (itemId) {
            case R.id.id_count: {
                if (!((QueryPresenter) getPresenter()).isEnabled() || ((QueryPresenter) getPresenter()).isSelected()) {
                    String query = null;
                    ((QueryPresenter) this.getPresenter()).setQuery(query);
                }
                break;
            }
        }
    }

    public void inviteFriendsIfReady() {
        List<FriendCache2> selectedFriends = getSelectedContacts();
        // Acts only when something is selected and the list is in single-selection mode, so in
        // multi-selection mode picking a contact does nothing here; only the first selected friend
        // is used.
        if (!selectedFriends.isEmpty() && getFriendsView().isSingleSelection()) {
            FriendCache2 friend = selectedFriends.get(0);
            if (isDialogNeeded) {
                showInviteDialog(friend.avatar, group);
            } else {
                String query = null;
                ((QueryPresenter) this.getPresenter()).setQuery(query);
            }
        }
    }

    /**
     * Called however the invite dialog closes; only a dialog that reports isSent forwards its
     * message, so a cancelled invite leaves the presenter untouched.
     */
    public void onDismiss(DialogInterface dialog) {
        if (inviteDialog != null && inviteDialog.isSent()) {
            String query = inviteDialog.getMessage();
            ((QueryPresenter) this.getPresenter()).setQuery(query);
        }
    }

    private void showInviteDialog(String avatar, String group) {
        // The dialog is created once and reused, with this activity registered as its dismiss
        // listener so onDismiss runs each time it closes.
        if (inviteDialog == null) {
            inviteDialog = new InviteGroupDialog(this);
            inviteDialog.setOnDismissListener(this);
        }
        inviteDialog.showInvite(avatar, group);
    }

    @Override
    public void handleActivityResult(int resultCode, Intent data) {
        // Passes the result code and data straight back to the caller and closes this screen.
        setResult(resultCode, data);
        finish();
    }
}
