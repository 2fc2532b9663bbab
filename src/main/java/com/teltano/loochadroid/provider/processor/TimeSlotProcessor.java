/*
 * Declares one server sync of a time slot given its long id, an int num and an int seconds; it can
 * fail with server-response, response-code or connect exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;

import java.net.ConnectException;

public interface TimeSlotProcessor extends ProcessorMarker {
    void syncTimeSlot(long timeSlotId, int num, int seconds) throws ServerResponseException, ResponseCodeException, ConnectException;
}
