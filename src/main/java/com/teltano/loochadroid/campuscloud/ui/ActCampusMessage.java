/*
 * Lists leave messages in a user's space through SpaceSignatureControl with message type "12", and
 * lets visitors open the send screen from a popup item. The owner id comes from the intent or,
 * after recreation, from the saved state. It decides whether the menu offers writing or only a
 * list title. Posting or deleting a message sets a static flag, which finish turns into RESULT_OK
 * for the caller.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessage;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessageCampusHall;
import com.teltano.loochadroid.ui.controls.SpaceSignatureControl;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusMessage extends SlidingContentActivity {

    private SpaceSignatureControl messageControl;
    private String spaceOwnerId;
    /**
     * Static because the static adapter class below also sets it; nothing shown clears it, so it
     * stays true for later pages in the same process.
     */
    private static boolean leaveMessagePosted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.WhiteBgTheme);
        // Read before super.onCreate so the id is ready for the owner check; the intent extra wins
        // over saved state.
        if (getIntent() != null && getIntent().hasExtra("userId")) {
            spaceOwnerId = getIntent().getStringExtra("userId");
        } else if (savedInstanceState != null) {
            spaceOwnerId = savedInstanceState.getString("userId");
        }

        super.onCreate(savedInstanceState);
        // Owners see the list title without the write item; other users get the write item and an
        // empty title.
        if(LoochaSettings.getLoginUserId().equals(spaceOwnerId)){
            clearPopupMenu();
            setTitleResId(R.string.leave_message_list);

        }else {
            addPopupItem(R.id.id_send, getString(R.string.write_leave_message), 0, 0);
            setTitleText("");
        }


        messageControl = new SpaceSignatureControl(this);
        messageControl.setSpaceOwnerId(spaceOwnerId);
        messageControl.setAdapterSpaceMessage(new AdapterSpaceLeaveMessage(this));
        messageControl.setSpaceMessageType(String.valueOf(12));
        messageControl.inflateContent(this);
        // Loads the first page and then triggers a refresh of the list.
        messageControl.loadFirstPage();
        messageControl.onRefresh();
        setBody(messageControl);

        // The control's presenter becomes a child of the page presenter so it follows the
        // activity.
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(messageControl.getPresenter());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the owner id so that recreation without the extra can restore it.
        outState.putString("userId", spaceOwnerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMenuItemSelected2(int featureId) {
        if (featureId == R.id.id_send){
            // Set before the send screen opens, so the caller gets RESULT_OK even if nothing is
            // sent.
            leaveMessagePosted = true;
            Intent intent = new Intent(this, ActLoochaSContentSend.class);
            intent.putExtra("space_owner_id", spaceOwnerId);
            intent.putExtra("space_type", String.valueOf(0));
            intent.putExtra("message_type", String.valueOf(12));
            intent.putExtra("enterprise_id", "1");
            intent.putExtra("space_title", getString(R.string.leave_message));
            startActivity(intent);
        }
    }

    private static class AdapterSpaceLeaveMessage extends AdapterSpaceMessageCampusHall implements OptionListDialog.OptionDeletedListener {

        public AdapterSpaceLeaveMessage(Context context) {
            super(context, R.layout.layout_space_message_item_message);
        }

        @Override
        protected void addDeleteMenu(String ownerId, String creatorId, int cid, ArrayList<Integer> conditions) {
            // Delete is offered only to a logged-in user who owns the space or wrote the message.
            if (!StringUtils.isBlank(LoochaSettings.getLoginUserId())) {
                if (LoochaSettings.getLoginUserId().equals(ownerId) ||
                        LoochaSettings.getLoginUserId().equals(creatorId)) {
                    conditions.add(R.string.menu_space_leave_message_delete);
                }
            }
        }

        @Override
        protected String getItemTitle(CacheContent entity) {
            return getContext().getString(R.string.leave_message);
        }

        @Override
        public boolean prepareDialog(View view) {
            // The superclass sets up dialog; the adapter then registers itself to hear about
            // deletions.
            super.prepareDialog(view);
            dialog.setDeleteListener(this);
            return true;
        }

        @Override
        public void onOptionDeleted() {
           leaveMessagePosted = true;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            AdapterSpaceMessage.ViewHolder holder = (AdapterSpaceMessage.ViewHolder) view.getTag();
            if (holder.commentView != null){
                // Builds the label, a space and the _comment_count column, e.g. the comment label
                // followed by " 3".
                String count = getContext().getResources().getString(R.string.comment)+" "+cursor.getString(cursor.getColumnIndex("_comment_count"));
                holder.commentView.setText(count);
            }
        }
    };

    @Override
    public void finish() {
        // RESULT_OK is set only after a send or delete was started; otherwise the result is left
        // as it was.
        if (leaveMessagePosted) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
