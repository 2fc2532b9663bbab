/*
 * Entity processor that stores a record string under an id and an int type, and checks, deletes
 * and saves entries by id. Only storing declares server and network exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;

public interface SyncEntityProcessor<E extends ServerEntity> extends EntityProcessor<E> {
    public void saveRecord(String record, String id, int type) throws ServerResponseException, ResponseCodeException, ConnectException;

    public boolean hasEntity(String recordID);

    public void deleteById(String id);

    public void saveById(String id);
}
