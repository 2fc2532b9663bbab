/*
 * Uploads a group's creation or edit to the server and stores the result locally. send needs a
 * logged-in user and a default enterprise; a blank group id means create, otherwise update, and
 * both post the group with its logo and cover files. When the server answers status 0 with a
 * verified league group, the group is saved on a background database task, and a newly created one
 * also gets the current user as manager and opens the new group space screen. GroupSaveTask
 * deletes or saves the group depending on its disabled flag, then schedules a group list refresh.
 */
package com.teltano.loochadroid.upload;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.GroupCacheProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class GroupEditHandler extends BaseUploadTask<Group> {
    private String tag = GroupEditHandler.class.getSimpleName();

    @Override
    public int send(Group item, List<MContent> attach, Object relatedObject) {
        String userId = LoochaSettings.getLoginUserId();
        String enterpriseId = LoochaSettings.getDefaultEnterprise();
        // Without both ids no request is made and -1 is returned.
        if (!StringUtils.isBlank(userId) && !StringUtils.isBlank(enterpriseId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            params.put("enterprise_id", enterpriseId);
            try {
                ServerResponseGroup result = null;
                boolean isCreate = StringUtils.isBlank(item.getId());//判断现在是创建还是修改
                if (isCreate) {
                    result = GroupProcessor.getInstance().postJsonWithFilesAndVersion(params, ApiEndpoint.EnterpriseGroupCreate, item, item.logo, item.cover, "1", null, ServerResponseGroup.class);
                } else {
                    // Only updates send group_id; creation uses the versioned post call instead.
                    params.put("group_id", item.getId());
                    result = GroupProcessor.getInstance().postJsonWithFiles(params, ApiEndpoint.EnterpriseGroupInfoUpdate, item, item.logo, item.cover, ServerResponseGroup.class);
                }
                // Any non-null response with status "0" returns 0, even when the returned group is
                // missing or not a verified league group, in which case nothing is saved.
                if (result != null && "0".equals(result.getStatus())) {
                    Group updateGroup = result.group;
                    if (updateGroup != null
                            && String.valueOf(Group.LEAGUE_VERIFY_GROUP).equals(updateGroup.getVerify())) {
                        Intent data = null;//标记是否进入新空间
                        if (isCreate) {
                            data = new Intent();

                            // The manager is filled from the current user when there is one;
                            // otherwise an empty UserEntity is still attached.
                            UserEntity manager = new UserEntity();
                            User user = LoochaSettings.getCurrentUser();
                            if (user != null) {
                                manager.setAvatar(user.avatar);
                                manager.setId(user.getId());
                                manager.setName(user.name);
                                manager.setEnterprise_id("1");
                            }
                            updateGroup.manager = manager;
                        }

                        // Saving runs asynchronously, so the activity started below may open
                        // before the group is written.
                        DatabaseHelper.getInstance().runAsync(new GroupSaveTask(updateGroup));

                        if (TextUtils.equals(updateGroup.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                            if (data != null) {
                                data.putExtra("group", updateGroup);
                                data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                data.setClass(BaseApplication.getInstance(), ActCampusNewGroupSpace.class);
                                CampusActivityManager.startIfAllowed(BaseApplication.getInstance(),data);
                            }
                        }
                    }
                    return 0;
                }
            } catch (ServerResponseException e) {
                e.printStackTrace();
                try {
                    // A server error whose status message is numeric returns that number as the
                    // result code; otherwise -1.
                    return Integer.parseInt(e.getStatusMessage());
                } catch (NumberFormatException n) {
                }
                return -1;
            } catch (NetworkException e) {
                e.printStackTrace();
                // -2 marks a network failure; any other exception, or a null or non-zero status
                // response, ends with -1.
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        AppLogger.error(tag, "missing required parameter!");
        return -1;
    }


    @Override
    public Class getEntityClass() {
        return Group.class;
    }

    /**
     * Database task that persists one group returned by the server; it is handed to
     * DatabaseHelper's runAsync.
     */
    public static class GroupSaveTask extends TaskExecutor.DatabaseTask {

        private Group group;

        public GroupSaveTask(Group group) {
            this.group = group;
        }

        @Override
        public int getTaskType() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // A group whose disabled flag is the string "true" is deleted and its group_set
            // membership entry removed; the cached copy is deleted too only when the logged-in
            // user owns it.
            if (String.valueOf(true).equals(group.getDisabled())) {
                GroupProcessor.getInstance().deleteGroup(group, db);
                LoochaSettings.removeGroupMember("group_set", group.id + "|" +
                        group.owner_id, LoochaSettings.getLoginUserId());
                if (TextUtils.equals(group.owner_id, LoochaSettings.getLoginUserId())) {
                    GroupCacheProcessor.getInstance().deleteGroupById(group.getId(), db);
                }
            } else {
                GroupProcessor.getInstance().saveGroup(group, db);
                LoochaSettings.addVerifiedGroup(group);
            }
            //刷新群组列表
            GroupProcessor.getInstance().scheduleRefresh();
            return false;
        }
    }
}
