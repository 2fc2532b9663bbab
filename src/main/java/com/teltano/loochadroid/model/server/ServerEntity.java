/*
 * Contract for server records: an id of type K and a disabled marker string, plus shared send
 * status codes: 0 for ok, -1 for sending and 1 for fail.
 */
package com.teltano.loochadroid.model.server;

public interface ServerEntity<K> {
    public static final int STATUS_OK = 0;
    public static final int STATUS_SENDING = -1;
    public static final int STATUS_FAIL = 1;

    public K getId();

    public String getDisabled();
}
