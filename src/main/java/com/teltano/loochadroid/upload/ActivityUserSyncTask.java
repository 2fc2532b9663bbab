/*
 * Batch handler for ActivityUserEntity items: the remote-sync hook casts each item and asks
 * VisitorProcessor to delete the matching activity record, identified by the entity's activity id,
 * activity record id and its own id, while getEntityClass tells the batch which type it handles.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.campus.ActivityUserEntity;
import com.teltano.loochadroid.provider.processor.VisitorProcessor;

public class ActivityUserSyncTask extends BatchHandler {

    @Override
    public void syncRemote(Object t) throws Exception {
        updateActivityRecord((ActivityUserEntity) t);
    }

    @Override
    public void saveLocal(Object t) throws Exception {
        rollbackEntity((ActivityUserEntity) t);
    }

    public void rollbackEntity(ActivityUserEntity entity) throws Exception {

    }

    public void updateActivityRecord(ActivityUserEntity entity) throws Exception{
        VisitorProcessor.getInstance().deleteActivityRecord(entity.activity_id,entity.activity_record_id,entity.getId());
    }

    @Override
    public Class getEntityClass() {
        return ActivityUserEntity.class;
    }

    @Override
    public void onComplete(Object t) throws Exception {

    }

}
