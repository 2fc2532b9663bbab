package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;

import java.net.ConnectException;

public interface RemoteActionProcessor extends ProcessorMarker {
    void submitRequest(String param1, String param2, String param3) throws ServerResponseException, ConnectException, ResponseCodeException;
}
