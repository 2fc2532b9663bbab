/*
 * Backs a screen that edits one text value and returns it to the caller. onFirstStart fills the
 * view from Intent extras. When a "friend" extra is present, the title becomes the alias title and
 * the text becomes the friend's alias, or their name if the alias is blank. Saving returns the
 * text under "name" with RESULT_OK. If a friend was passed, the result also carries that friend
 * with the new alias.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.StringIntView;
import com.teltano.loochadroid.campuscloud.view.FriendView;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.LoaderPresenter;

public class FriendAliasPresenter extends LoaderPresenter<FriendView> implements StringIntView<FriendView> {
    private String title;
    private String data;
    private String tips;
    /**
     * Default limit of 12, used when the Intent has no "editLimit" extra. It is passed to
     * setFriendCount.
     */
    private int editLimit = 12;
    private Friend friend;
    private boolean isMobile = false;
    private String from;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        title = intent.getStringExtra("title");
        editLimit = intent.getIntExtra("editLimit", editLimit);
        tips = intent.getStringExtra("tips");
        data = intent.getStringExtra("data");
        from = intent.getStringExtra("from");
        isMobile = intent.getBooleanExtra("isMobile",false);
        // The friend extra overrides any "title" and "data" extras read above.
        if (intent.hasExtra("friend")) {
            friend = (Friend) intent.getSerializableExtra("friend");
            title = getContext().getString(R.string.menu_friends_alias);
            data = friend.alias;
            // For example, alias "" with name "Lee" shows "Lee".
            if (StringUtils.isBlank(data)) {
                data = friend.name;
            }
        }
        getView().setFriendName(title);
        getView().setFriendCount(editLimit);
        getView().setFriendLoading(isMobile);
        getView().setFriendRemark(data);
        getView().showFriend(friend);
    }

    @Override
    public void onActionClick(String params, int id) {
        switch (id) {
            case R.id.id_save:
                // Saving does anything only when the view reports isFriendOnline() as false.
                if (!getView().isFriendOnline()) {
                    // The empty check applies only when "from" equals "chatroom". Other callers
                    // can get back an empty name.
                    if(TextUtils.isEmpty(params) && TextUtils.equals(from, "chatroom")){ //群名称不可空
                        ToastHelper.showToast(getContext(), R.string.write_chat_room_name, Toast.LENGTH_SHORT, 1);
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("name", params);
                    if (friend != null) {
                        // The friend object is updated in place before being put into the result
                        // Intent.
                        friend.alias = params;
                        data.putExtra("friend", friend);
                    }
                    getContext().setResult(Activity.RESULT_OK, data);
                    getContext().finish();
                }
                break;
        }
    }

}
