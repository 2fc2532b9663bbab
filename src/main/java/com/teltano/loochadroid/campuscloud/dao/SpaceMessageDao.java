/*
 * Marks a SpaceMessageProcessor for SpaceMessage subtypes without adding any methods of its own.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

public interface SpaceMessageDao<E extends SpaceMessage> extends SpaceMessageProcessor<E> {
   
}
