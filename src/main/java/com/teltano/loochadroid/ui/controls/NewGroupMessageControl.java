/*
 * Hosts the three tabs of a group screen and swaps their content inside contentLayout.
 * inflateContent resolves the Group, either from setGroup or by looking up groupId through
 * GroupProcessor. It finishes the hosting Activity when neither gives a group, then sets the
 * message tab's dot. Each radio change hides and pauses every child already created, then creates
 * the chosen child once and shows it. Tab dots are read and written only through TabPointCallback,
 * which must be set before the first tab change because tab_1 and tab_2 call it without a null
 * check.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.GroupProcessor;

public class NewGroupMessageControl extends RCLinearLayout implements RadioGroup.OnCheckedChangeListener {

    private FrameLayout contentLayout;

    private Group group;
    private String groupId;
    /**
     * Stored by setFirstTab; nothing else in this class reads it.
     */
    private int firstTab;

    private GroupMessageControl messageControl;
    private NewGroupSpaceControl spaceControl;
    private NewGroupMembersControl membersControl;

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setFirstTab(int firstTab) {
        this.firstTab = firstTab;
    }

    /**
     * Implemented by the host to keep the dot state of each tab, keyed by the tab's view id.
     */
    public interface TabPointCallback{
        void setTabPoint(int tabId, boolean hasPoint);
        boolean hasTabPoint(int tabId);
    }

    public TabPointCallback tabPointCallback;

    public void setTabPointCallback(TabPointCallback tabPointCallback) {
        this.tabPointCallback = tabPointCallback;
    }

    public NewGroupMessageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewGroupMessageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewGroupMessageControl(Context context) {
        super(context);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_new_group_space;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);

        setOrientation(LinearLayout.VERTICAL);
        contentLayout = (FrameLayout) findViewById(R.id.id_content_layout);

        // A group passed through setGroup takes priority; groupId is only a fallback. The context
        // must be an Activity, because it is cast in order to finish it.
        if (group == null) {
            if (TextUtils.isEmpty(groupId)) {
                ((Activity) getContext()).finish();
                return;
            }
            group = GroupProcessor.getInstance().findGroup(groupId);
            if (group == null) {
                ((Activity) getContext()).finish();
                return;
            }
        }
        notifyGroupLoaded();
    }

    /**
     * Runs only after a group was resolved, so updateTabPoint can read group.getId().
     */
    private void notifyGroupLoaded() {
        if (group != null) {
            updateTabPoint();
        }
    }

    /**
     * Every child created so far is hidden and paused first, so only the chosen tab stays visible.
     * The message control also closes its edit input.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(spaceControl != null){
            spaceControl.setVisibility(View.GONE);
            spaceControl.pause();
        }
        if(messageControl != null){
            messageControl.setVisibility(View.GONE);
            messageControl.dismissEditInput();
            messageControl.pause();
        }
        if(membersControl != null){
            membersControl.setVisibility(View.GONE);
            membersControl.pause();
        }

        if(checkedId == R.id.tab_1){
            // The child is created, configured and added to contentLayout only on first selection;
            // after that the same instance is reused. setDataLoaded(true) runs after addView.
            if(spaceControl == null){
                spaceControl = new NewGroupSpaceControl(getContext());
                spaceControl.setGroupId(this.group.getId());
                spaceControl.setGroupType(this.group.type);
                spaceControl.inflateContent(getContext());
                contentLayout.addView(spaceControl);
                spaceControl.setDataLoaded(true);
            }
            spaceControl.onHide();
            spaceControl.setVisibility(View.VISIBLE);
            // Page "0" is reloaded only when the space tab had a dot; the dot is then cleared.
            if(tabPointCallback.hasTabPoint(R.id.tab_1)){
                spaceControl.loadPage("0");
            }
            tabPointCallback.setTabPoint(R.id.tab_1, false);
        } else if(checkedId == R.id.tab_2){
            if(messageControl == null){
                messageControl = new GroupMessageControl(getContext());
                messageControl.setGroup(this.group);
                messageControl.inflateContent(getContext());
                contentLayout.addView(messageControl);
                messageControl.setDataLoaded(true);
            }
            messageControl.onHide();
            messageControl.setVisibility(View.VISIBLE);
            tabPointCallback.setTabPoint(R.id.tab_2, false);
        } else if(checkedId == R.id.tab_3){
            // The members tab has no dot, so the callback is not touched here.
            if(membersControl == null){
                membersControl = new NewGroupMembersControl(getContext());
                membersControl.setGroup(this.group);
                membersControl.inflateContent(getContext());
                contentLayout.addView(membersControl);
                membersControl.setDataLoaded(true);
            }
            membersControl.onHide();
            membersControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the message-tab dot from GroupProcessor's local message count for this group. It does
     * nothing when no callback has been set.
     */
    private void updateTabPoint() {
        if(tabPointCallback != null) {
            boolean hasTabPoint = GroupProcessor.getInstance().hasLocalMsgCount(group.getId());
            tabPointCallback.setTabPoint(R.id.tab_2, hasTabPoint);
        }
    }

    /**
     * Calls onHide only on children that are currently visible; hidden tabs are left as they are.
     */
    public void resumeVisibleTabs(){
        if(spaceControl != null){
            if(spaceControl.getVisibility() == View.VISIBLE){
                spaceControl.onHide();
            }
        }
        if(messageControl != null){
            if(messageControl.getVisibility() == View.VISIBLE){
                messageControl.onHide();
            }
        }
        if(membersControl != null){
            if(membersControl.getVisibility() == View.VISIBLE){
                membersControl.onHide();
            }
        }
    }

    /**
     * Calls pause on every child created so far, whether visible or not.
     */
    public void refreshAll() {
        if(spaceControl != null){
            spaceControl.pause();
        }
        if(messageControl != null){
            messageControl.pause();
        }
        if(membersControl != null){
            membersControl.pause();
        }
    }

    /**
     * Calls onShow on every child created so far.
     */
    public void stopAll() {
        if(spaceControl != null){
            spaceControl.onShow();
        }
        if(messageControl != null){
            messageControl.onShow();
        }
        if(membersControl != null){
            membersControl.onShow();
        }
    }

    /**
     * Forwards every result to the message and members controls, which filter by request code
     * themselves; the members control acts only on request 19. A RESULT_OK for request 52 that
     * carries the need_close extra finishes the Activity.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if(messageControl != null){
            messageControl.onActivityResult3(requestCode, resultCode, data);
        }
        if(membersControl != null){
            membersControl.onActivityResult3(requestCode, resultCode, data);
        }
        if (Activity.RESULT_OK == resultCode && 52 == requestCode) {
            if (data != null && data.hasExtra("need_close")) {
                ((Activity) getContext()).finish();
            }
        }
    }
}
