/*
 * Finds the latest shareable message in a message cache and shares it with a list of users.
 * doInBackground looks up the last cached content of type 54, and only when user ids are present,
 * returning its PMShareMessageInfo. onPostExecute converts the ids to longs and derives a message
 * type flag. It starts a ShareToFriendsTask only when the message id is not blank and at least one
 * id exists.
 */
package com.teltano.loochadroid.campuscloud.task;

import com.teltano.loochadroid.cachebean.MContentList;
import com.teltano.loochadroid.helper.MessageTypeHelper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.ui.controls.tasks.ShareToFriendsTask;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.ArrayList;

public class ShareMessageTask extends BaseAsyncTask<Void, Void, PMShareMessageInfo> {

    private ArrayList<String> shareUserIds;
    private MContentList messageCache;

    @Override
    protected PMShareMessageInfo doInBackground(Void... params) {
        if (shareUserIds != null && !shareUserIds.isEmpty()) {
            // The cached base is cast to PMShareMessageInfo, so any entry found for type 54 must
            // hold that class.
            MContent mContent = messageCache.findLastByType(54);

            if (mContent != null) {
                return (PMShareMessageInfo) mContent.getBase();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(PMShareMessageInfo shareMessage) {
        if (shareMessage != null) {
            ArrayList<Long> userids = new ArrayList<Long>();

            for (String userid : shareUserIds) {
                // Each string id is parsed with ValueParser. The id list is non-empty here,
                // because doInBackground returns non-null only for a non-empty list.
                userids.add(ValueParser.parseLong(userid));
            }

            String messageId = shareMessage.message_id;
            // Special message types are sent as 1 and all other types as 0.
            int messageType = MessageTypeHelper.isSpecialType(shareMessage.message_type) ? 1 : 0;

            if (!StringUtils.isBlank(messageId) && !userids.isEmpty()) {
                new ShareToFriendsTask(messageId, messageType, userids).execute(2, new Void[0]);
            }
        }
    }

    public ShareMessageTask(ArrayList<String> shareUserIds, MContentList messageCache) {
        this.shareUserIds = shareUserIds;
        this.messageCache = messageCache;
    }
}
