/*
 * Lists the moderator menu entries. Each constant pairs a string resource for its title with a
 * factory that builds the ConfirmDialog action to run. Both methods are abstract, so any new
 * constant must override both. USER_FORBID and DEVICE_FORBID share ForbidAction and differ only in
 * the argument, 0 and 1. Ordinals and the order of values() follow the declaration order of the
 * constants.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.command.ConfirmDialog;
import com.teltano.loochadroid.ui.command.DeleteCommentAction;
import com.teltano.loochadroid.ui.command.DeleteSpaceAction;
import com.teltano.loochadroid.ui.command.DeleteUserAction;
import com.teltano.loochadroid.ui.command.ForbidAction;
import com.teltano.loochadroid.ui.command.RemoveFromHomeAction;
import com.teltano.loochadroid.ui.command.SetHotAction;
import com.teltano.loochadroid.ui.command.ViewUserAction;

/**
 * 版主管理菜单
 * 
 */
public enum ModerationAction {
    //校园圈管理
    SPACE_DELETE {
        @Override
        public int getTitleRes() {
            return R.string.menu_delete_post;
        }

        @Override
        public ConfirmDialog createAction() {
            return new DeleteSpaceAction();
        }
    },
    //禁言用户
    USER_FORBID {
        @Override
        public int getTitleRes() {
            return R.string.menu_disallow_user_to_post;
        }

        @Override
        public ConfirmDialog createAction() {
            // The argument separates this entry from DEVICE_FORBID, which builds the same action
            // with 1.
            return new ForbidAction(0);
        }
    },
    //禁言设备
    DEVICE_FORBID {
        @Override
        public int getTitleRes() {
            return R.string.menu_disallow_device_to_post;
        }

        @Override
        public ConfirmDialog createAction() {
            return new ForbidAction(1);
        }
    },
    //删除用户账号
    DELETE_USER {
        @Override
        public int getTitleRes() {
            return R.string.menu_delete_user_account;
        }

        @Override
        public ConfirmDialog createAction() {
            return new DeleteUserAction();
        }
    },
    //查看用户
    USER_VIEW {
        @Override
        public int getTitleRes() {
            return R.string.menu_view_user_info;
        }

        @Override
        public ConfirmDialog createAction() {
            return new ViewUserAction();
        }
    },
    //评论删除
    COMMENT_DELETE {
        @Override
        public int getTitleRes() {
            return R.string.menu_delete_comment_post;
        }

        @Override
        public ConfirmDialog createAction() {
            return new DeleteCommentAction();
        }
    },
    //移除空间从首页
    REMOVE_SPACE_FROM_HOME {
        @Override
        public int getTitleRes() {
            return R.string.menu_remove_space_from_home;
        }

        @Override
        public ConfirmDialog createAction() {
            return new RemoveFromHomeAction();
        }
    },
    //设置空间为热门
    SET_SPACE_TO_HOT {
        @Override
        public int getTitleRes() {
            return R.string.menu_set_space_to_hot;
        }

        @Override
        public ConfirmDialog createAction() {
            return new SetHotAction();
        }
    };



    /**
     * Returns an Android string resource id that the caller resolves into the menu title.
     */
    public abstract int getTitleRes();

    /**
     * Builds a new action object on every call, so no state carries over from one menu use to the
     * next.
     */
    public abstract ConfirmDialog createAction();
}
