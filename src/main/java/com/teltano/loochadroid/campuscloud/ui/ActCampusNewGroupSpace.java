/*
 * Group space page with three title tabs for messages, group private messages and members; a
 * NewGroupMessageControl renders the tab content. The group comes from the "group" extra, or is
 * looked up through GroupProcessor by "group_Id". Tab selections from the title bar go to the
 * control, which reports notice dots back through TabPointCallback. Resume, pause, destroy and
 * activity results are also passed to the control. Every finish goes through finishToMain, which
 * opens the main screen first when this page is alone in its task.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.controls.NewGroupMessageControl;

import java.util.List;

@ActivityConfig(needLogin = true, needProfile = true)
public class ActCampusNewGroupSpace extends SecondaryPageActivity implements NewGroupMessageControl.TabPointCallback {

    private Group group;
    private String groupId;
    private NewGroupMessageControl messageControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because Android applies a theme only to views
        // created after it is set.
        setTheme(R.style.WhiteBgTheme);
        group = (Group) getIntent().getSerializableExtra("group");
        groupId=getIntent().getStringExtra("group_Id");
        // The lookup by id runs only when no Group object was passed in.
        if (group==null&&!TextUtils.isEmpty(groupId)){
            group = GroupProcessor.getInstance().findGroup(groupId);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The page closes only when both the group and the id are missing. If an id was given but
        // the lookup failed, it continues with a null group and that id.
        if((group==null)&&TextUtils.isEmpty(groupId)){
            finish();
        }
    }

    @Override
    protected View applyExitAnimation() {
        // Title order: the "group_name" extra first, then group.name, then the generic group
        // string.
        String groupName = getIntent().getStringExtra("group_name");
        if(groupName == null){
            if(group != null){
                groupName = group.name;
            }else{
                groupName = getString(R.string.group);
            }
        }
        getPageControl().setTitleText(groupName);
        getPageControl().addPopupMenuItem(R.id.id_profile, getString(R.string.group_profile));
        getPageControl().addTitleTab(R.id.tab_1, getString(R.string.space_message_most));
        getPageControl().addTitleTab(R.id.tab_2, getString(R.string.group_pms));
        getPageControl().addTitleTab(R.id.tab_3, getString(R.string.group_memebers));
        getPageControl().showTitleTabBar();
        return null;
    }

    @Override
    public boolean onItemClick2(int checkedId) {
        // Forwards the checked tab id to the control with a null group argument.
        if (messageControl != null) {
            messageControl.onCheckedChanged(null, checkedId);
        }
        return false;
    }

    @Override
    public void onMenuItemSelected2(int menuItemId) {
        if (menuItemId == R.id.id_profile) {
            // Opens the group detail screen with request code 52. onActivityResult takes any
            // updated group from its result.
            Intent intent = new Intent(this, ActNewGroupGroupDetail.class);
            intent.putExtra("group", group);
            startActivityForResult(intent,52);
        }
    }

    @Override
    protected void showLoading() {
        // The control is built once. Its first tab comes from the "tab_index" extra, 0 by default,
        // and the title bar starts on tab_1.
        if (messageControl == null) {
            messageControl = new NewGroupMessageControl(this);
            messageControl.setGroup(group);
            messageControl.setGroupId(groupId);
            messageControl.setFirstTab(getIntent().getIntExtra("tab_index", 0));
            messageControl.inflateContent(this);
            messageControl.setTabPointCallback(this);
            addPageTop(messageControl);
            getPageControl().selectTitleTab(R.id.tab_1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageControl != null) {
            messageControl.resumeVisibleTabs();
        }
        Intent intent = getIntent();
        // Maps tab_index 0, 1 and 2 to tab_1, tab_2 and tab_3, so index 2 selects tab_3; other
        // values fall back to tab_1. The extra is then removed so later resumes keep the user's
        // current tab.
        if (intent != null && intent.hasExtra("tab_index")) {
            int checkId = R.id.tab_1;
            switch (intent.getIntExtra("tab_index", 0)) {
                case 0:
                    checkId = R.id.tab_1;
                    break;
                case 1:
                    checkId = R.id.tab_2;
                    break;
                case 2:
                    checkId = R.id.tab_3;
                    break;
            }
            getPageControl().selectTitleTab(checkId);
            intent.removeExtra("tab_index");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (messageControl != null) {
            messageControl.refreshAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageControl != null) {
            messageControl.stopAll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 52 that carries a non-null group replaces the local group,
        // which the next profile launch then passes on.
        if (resultCode == RESULT_OK && requestCode == 52) {
            if ((data != null) && data.hasExtra("group")) {
                Object tmpGroup = data.getSerializableExtra("group");
                if(tmpGroup != null){
                    group = (Group) tmpGroup;
                }
            }
        }
        // Every result is forwarded to the control, whatever its request or result code.
        if(messageControl != null){
            messageControl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        finishToMain();
    }

    public void finishToMain() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The first running task is taken as the current one. If it holds only this activity,
        // ActNewMain is started before finishing, so closing the page does not leave the app
        // without a screen.
        List<ActivityManager.RunningTaskInfo> appTasks = am.getRunningTasks(10);
        ActivityManager.RunningTaskInfo task = appTasks.get(0);
        if (task.numActivities == 1 && task.topActivity.getClassName().equals(getClass().getName())) {
            Intent intent = new Intent(this, ActNewMain.class);
            startActivity(intent);
        }
        super.finish();
    }


    /**
     * Shows or hides the notice dot on the title tab at the given index.
     */
    @Override
    public void setTabPoint(int index, boolean isContains) {
        getPageControl().setTabNoticeVisible(index,isContains);
    }

    @Override
    public boolean hasTabPoint(int index) {
        return getPageControl().hasTabNotice(index);
    }
}
