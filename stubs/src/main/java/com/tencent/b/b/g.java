// Stand-in for the QQ sign-in SDK (its JSON helper): a sign-in service, so a plain stand-in.
package com.tencent.b.b;

import org.json.JSONException;
import org.json.JSONObject;

public final class g {
    /** Parses a sign-in response body as a JSON object. */
    public static JSONObject a(String response) throws JSONException {
        return new JSONObject(response);
    }
}
