/*
 * Entity processor for ClientFuncNewInfo that adds an update by an update tag id and a clear tag
 * id, a full clear, and a server load that can throw network and response exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.ClientFuncNewInfo;

import java.net.ConnectException;

public interface ClientFuncNewProcessor  extends EntityProcessor<ClientFuncNewInfo> {
    void updateNewInfo(long updateTagId,long clearTagId);

    void clearNewInfo();

    void loadNewInfo() throws ServerResponseException, ResponseCodeException, ConnectException;
}
