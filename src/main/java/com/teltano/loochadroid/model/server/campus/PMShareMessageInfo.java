/*
 * Carries a shared message's identifiers and flags, all as strings, and parses an instance of
 * itself from JSON in parseObjectData.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.utils.JsonSerializer;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class PMShareMessageInfo extends BaseContent {

    // 消息
    public String message_id;
    public String message_type;
    public String space_type;
    public String space_owner_id;
    public String news_flag;

    @Override
    public BaseContent parseObjectData(String data) {
        // On a parsing exception the stack trace is printed and null is returned, so callers must
        // check the return value for null.
        PMShareMessageInfo result = null;
        try {
            result = JsonSerializer.fromJsonSafe(data, PMShareMessageInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
