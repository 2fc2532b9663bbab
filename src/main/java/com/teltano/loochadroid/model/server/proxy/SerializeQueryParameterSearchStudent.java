package com.teltano.loochadroid.model.server.proxy;

import com.teltano.codec.json.JsonUtil;
import com.teltano.loochadroid.model.server.QueryParameterSearchStudent;

public class SerializeQueryParameterSearchStudent {
    /**
     * Encodes the message as bytes through JsonUtil with the shared schema.
     */
    public static byte[] initializeProxy(QueryParameterSearchStudent queryParameterSearchStudent)
    {
        return JsonUtil.serialize(queryParameterSearchStudent, QueryParameterSchemaSearchStudent.getInstance());
    }

    /**
     * Fills a fresh message from the buffer; any error from JsonUtil reaches the caller.
     */
    public static QueryParameterSearchStudent convert(byte[] buffer) throws Exception {
        QueryParameterSearchStudent message = new QueryParameterSearchStudent();
        JsonUtil.deserialize(buffer, message, QueryParameterSchemaSearchStudent.getInstance());
        return message;
    }
}
