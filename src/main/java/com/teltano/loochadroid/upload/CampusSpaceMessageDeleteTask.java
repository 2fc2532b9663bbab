/*
 * Handles the local side of deleting a campus space message: both saving locally and rolling back
 * remove the message from the space-message processor.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.campuscloud.dao.SpaceMessageBaseDao;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

public class CampusSpaceMessageDeleteTask extends SpaceMessageDeleteTask {

    @Override
    public void saveLocal(Object relatedObject) throws Exception {
        // relatedObject must be a SpaceMessage, or the cast throws ClassCastException.
        rollbackMessage((SpaceMessage) relatedObject);
    }

    @Override
    public void rollbackMessage(SpaceMessage message) throws Exception {
        ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).remove((ServerEntity) message);
    }
}
