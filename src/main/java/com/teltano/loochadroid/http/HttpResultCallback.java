/*
 * Callback that receives the parsed result map of a campus data request, together with that
 * request's type.
 */
package com.teltano.loochadroid.http;

import java.util.HashMap;

/**
 * Receives the result map of a campus data request, with the request's type.
 */
public interface HttpResultCallback {
    void onResult(HashMap map, int type);
}
