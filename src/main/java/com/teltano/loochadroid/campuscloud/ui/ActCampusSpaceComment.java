/*
 * Comment page for one space message, given either as a serialized CacheContent or as space_id
 * plus space_owner_id. onCreate reads the extras before super.onCreate. applyExitAnimation sets
 * the title and adds the detail menu icon. handleViewClick creates the control once through
 * createCommentControl, which subclasses can override, and passes it the manager and group ids and
 * the message. Pause and destroy are forwarded to the control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.SpaceCommentControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusSpaceComment extends SecondaryPageActivity {

    protected SpaceCommentControl commentControl;
    protected String title;
    protected String spaceId;
    protected String groupId;
    protected String spaceOwnerId;
    protected String managerId;
    protected CacheContent cacheContent;
    protected String fromSource;
    /**
     * Set to "not_waterfall" and not read in this class.
     */
    private String waterfallTag="not_waterfall";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent data = getIntent();
        if (data != null) {
            if (data.hasExtra("title")) {
                title = data.getStringExtra("title");
            }
            if (data.hasExtra("manager_id")) {
                managerId = data.getStringExtra("manager_id");
            }
            if(data.hasExtra("group_Id"))
            {
                groupId=data.getStringExtra("group_Id");
            }
            // CacheContent takes priority, and FROM is read only in this case. space_id and
            // space_owner_id are used only when no CacheContent was passed.
            if (data.hasExtra("cacheContent")) {
                cacheContent = (CacheContent) data.getSerializableExtra("cacheContent");
                fromSource = data.getStringExtra("FROM");
            } else if (data.hasExtra("space_id")) {
                spaceId = data.getStringExtra("space_id");
                spaceOwnerId = data.getStringExtra("space_owner_id");
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (commentControl != null) {
            commentControl.onHide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commentControl != null) {
            commentControl.onPause();
        }
    }

    @Override
    protected View applyExitAnimation() {
        // A blank or missing title falls back to the default comment title resource.
        if (StringUtils.isBlank(title)) {
            getPageControl().setTitleText(R.string.str_campus_space_comment_title);
        } else {
            getPageControl().setTitleText(title);
        }
        getPageControl().addPopupMenuIconItem(R.id.id_space_detail_other, "", 0, 0);
        return null;
    }

    @Override
    protected boolean handleViewClick(int viewId, Object data) {
        // Same lazy pattern as the challenge page: the first call builds and adds the control, and
        // later calls hide and show it.
        if (commentControl != null) {
            commentControl.setVisibility(View.GONE);
        }
        if (commentControl == null) {
            commentControl = createCommentControl(this,fromSource);
            commentControl.inflateContent(this);
            commentControl.setManagerId(managerId);
            commentControl.setGroupId(groupId);
            // The control gets either the whole CacheContent or the owner and message ids, never
            // both.
            if (cacheContent != null) {
                commentControl.setCacheContent(cacheContent);
            } else {
                commentControl.setSpaceOwnerId(spaceOwnerId);
                commentControl.setSpaceMessageId(spaceId);
            }
            addPageView(commentControl);
        }
        commentControl.setVisibility(View.VISIBLE);
        return true;
    }
    /**
     * 创建评论模块的对外接口
     * @param context 上下文
     * @param className 标志创建评论的来源
     */
    protected SpaceCommentControl createCommentControl(Context context,String className){
        return new SpaceCommentControl(this,className);
    }
    @Override
    protected void onDestroy() {
        if (commentControl != null) {
            commentControl.onDestroy();
        }
        super.onDestroy();
    }
}
