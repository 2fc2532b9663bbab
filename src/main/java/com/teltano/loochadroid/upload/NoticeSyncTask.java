/*
 * Carries notice removals and read-state changes to the server and to the local database. The
 * remote hook works out which notice ids to drop: ids given directly, ids found locally by message
 * or by group, or a single id. It posts them to the NoticeUpdate endpoint and may queue a local
 * row delete. The local hook queues either an expired-notice purge or a pass that zeroes unread
 * counts on the database executor. deleteNotices writes the resolved ids back into the shared
 * bean's noticeIds, and every queued task ends by notifying notice listeners.
 */
package com.teltano.loochadroid.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.NoticeCacheBean;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor.DatabaseTask;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.Notices;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeSyncTask extends BatchHandler {
    private static final String logTag = NoticeSyncTask.class.getSimpleName();

    @Override
    public void syncRemote(Object t) throws Exception {
        deleteNotices((NoticeCacheBean) t);
    }

    @Override
    public void saveLocal(Object t) throws Exception {
        dispatchNotice((NoticeCacheBean) t);
    }

    /**
     * When clearExpired is set, the purge task runs. Otherwise the same NoticeDeleteTask class
     * runs with isDelete true, which only zeroes unread counts and deletes no rows.
     */
    public void dispatchNotice(NoticeCacheBean notice) throws Exception {

        if (notice.clearExpired) {
            DatabaseHelper.getInstance().runAsync(new NoticeReadTask(notice));
        } else
            DatabaseHelper.getInstance().runAsync(new NoticeDeleteTask(notice, true));


    }

    @Override
    public boolean shouldRetry(List failLists, int faildCount, long faildTime) {
        return true;
    }

    /**
     * Ids come from one source in priority order: explicit noticeIds, then a local query by
     * extraId, then a local query by groupId. The single getId fallback applies whenever no cursor
     * was opened.
     */
    public void deleteNotices(NoticeCacheBean notice) throws Exception {
        List<Notice> ids = new ArrayList<Notice>();
        Notices notices = new Notices();
        List<String> localIds = null;
        Cursor cursor = null;
        if (null != notice.noticeIds) {
            for (String id : notice.noticeIds) {
                Notice item = new Notice();
                item.setId(id);
                ids.add(item);
            }
        } else if (!StringUtils.isBlank(notice.extraId)) {
            cursor = NoticesProcessor.getInstance().queryIdsByMessage(notice.getUser_id(), notice.getType(), notice.extraId);
        } else if (!StringUtils.isBlank(notice.groupId)) {
            cursor = NoticesProcessor.getInstance().queryIdsByGroup(notice.getUser_id(), notice.getType(), notice.groupId);
        }
        if (null != cursor) {
            localIds = new ArrayList<String>();
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop adds
            // nothing. noticeIds then becomes an empty list and the server post below is skipped
            // with a warning.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(0);
                Notice item = new Notice();
                item.setId(id);
                ids.add(item);
                localIds.add(id);
                cursor.moveToNext();
            }
            cursor.close();
            // The ids actually found locally replace noticeIds on the bean.
            notice.noticeIds = localIds;
        } else if (!StringUtils.isBlank(notice.getId())) {
            localIds = new ArrayList<String>();
            Notice item = new Notice();
            item.setId(notice.getId());
            ids.add(item);
            localIds.add(notice.getId());
            notice.noticeIds = localIds;
        }


        //delete from server
        if (ids.isEmpty()) {
            AppLogger.warn(logTag, "delete List empty");
        } else {
            AppLogger.debug(logTag, new Object[]{"delete List:", ids.toString()});
            notices.notices = ids;
            HashMap<String, String> params = new HashMap<String, String>();
            // The user_id parameter is the logged-in user, not the notice's own getUser_id().
            params.put("user_id", LoochaSettings.getLoginUserId());
            NoticesProcessor.getInstance().postJson(params, ApiEndpoint.NoticeUpdate, notices, BaseServerResponse.class);
            // Rows are deleted locally only after the post returns without throwing. They are
            // never deleted for expiry clears or when keepLocal is set.
            if (!notice.clearExpired && !notice.keepLocal)
                DatabaseHelper.getInstance().runAsync(new NoticeDeleteTask(notice, false));
        }
    }


    @Override
    public Class getEntityClass() {
        return NoticeCacheBean.class;
    }

    @Override
    public void onComplete(Object t) throws Exception {

    }

    /**
     * Database task with two modes chosen by isDelete. When true, it zeroes unread counts for the
     * notice's message, group or single id. When false, it deletes those rows and clears the
     * matching new-notice flag once no notices of that kind remain.
     */
    private static class NoticeDeleteTask extends DatabaseTask {
        private NoticeCacheBean notice;
        private boolean isDelete;

        private NoticeDeleteTask(NoticeCacheBean notice, boolean isDelete) {
            this.notice = notice;
            this.isDelete = isDelete;
        }

        @Override
        public int getPriority() {
            return -1;
        }

        @Override
        public boolean execute() throws Exception {

            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            if (isDelete) {
                // mark the notices as read
                if (!StringUtils.isBlank(notice.extraId)) {
                    NoticesProcessor.getInstance().updateUnreadByMessage(notice.getUser_id(), notice.getType(), notice.extraId, 0, db);
                } else if (!StringUtils.isBlank(notice.groupId)) {
                    NoticesProcessor.getInstance().updateUnreadByGroup(notice.getUser_id(), notice.getType(), notice.groupId, 0, db);
                } else if (!StringUtils.isBlank(notice.getId())) {
                    NoticesProcessor.getInstance().updateUnreadById(notice.getId(), 0, db);
                }
                AppLogger.debug(logTag, new Object[]{"Update Read,", -1});
                NoticesProcessor.getInstance().notifyNoticeChanged(null);
            } else {
                AppLogger.debug(logTag, new Object[]{"Delete"});
                if (!StringUtils.isBlank(notice.extraId)) {
                    NoticesProcessor.getInstance().deleteByMessage(notice.getUser_id(), notice.getType(), notice.extraId, db);
                } else if (!StringUtils.isBlank(notice.groupId)) {
                    NoticesProcessor.getInstance().deleteByGroup(notice.getUser_id(), notice.getType(), notice.groupId, db);
                } else if (!StringUtils.isBlank(notice.getId())) {
                    NoticesProcessor.getInstance().deleteNoticeById(notice.getId(), db);
                }
                NoticesProcessor.getInstance().refreshLatestNotice();
                NoticesProcessor.getInstance().notifyNoticeChanged(null);
                int type = 0;
                try {
                    // A missing or non-numeric type leaves type at 0, which is then handled like
                    // the first range.
                    type = Integer.parseInt(notice.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Cursor cursor = null;
                // For example, type "105" queries recent notices and "20" queries the group list.
                // Type "60" opens no cursor, and since neither flag range matches it either, no
                // flag is cleared.
                if ((type >= 0 && type < 10) || (type >= 100 && type <= 109))
                    cursor = NoticesProcessor.getInstance().queryRecentNotices();
                else if (type >= 10 && type < 50)
                    cursor = NoticesProcessor.getInstance().queryGroupNoticeList();
                // A null cursor or a cursor with no rows clears the new-notice flag for that
                // range.
                if (null == cursor || !cursor.moveToFirst()) {
                    if ((type >= 0 && type < 10) || (type >= 100 && type <= 109))
                        NoticesProcessor.getInstance().setNewNoticeFlag(false);
                    else if (type >= 10 && type < 50)
                        NoticesProcessor.getInstance().setNewGroupNoticeFlag(false);
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * Passes expireTime to the expired-notice purge for the plain notice table when noticeCategory
     * is 2, and to the group notice purge for any other category. It then resets the flag,
     * refreshes and notifies.
     */
    private static class NoticeReadTask extends DatabaseTask {
        private NoticeCacheBean notice;

        private NoticeReadTask(NoticeCacheBean notice) {
            this.notice = notice;
        }


        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

            if (notice.noticeCategory == 2) {
                NoticesProcessor.getInstance().deleteExpiredNotices(db, notice.expireTime);
            } else {
                NoticesProcessor.getInstance().deleteExpiredGroupNotices(db, notice.expireTime);
            }

            // Only the plain new-notice flag is cleared here, even after the group purge ran.
            NoticesProcessor.getInstance().setNewNoticeFlag(false);
            NoticesProcessor.getInstance().refreshLatestNotice();
            NoticesProcessor.getInstance().notifyNoticeChanged(null);
            return false;
        }


        @Override
        public int getPriority() {
            return -1;
        }
    }
}
