package com.teltano.loochadroid.model.server.proxy;

import com.teltano.loochadroid.model.server.QueryParameterSearchStudent;

public class SerializeQueryParameterSearchStudent {
    /**
     * Encodes the message as bytes through Protobuf with the shared schema.
     */
    public static byte[] initializeProxy(QueryParameterSearchStudent queryParameterSearchStudent)
    {
        return Protobuf.toByteArray(queryParameterSearchStudent, QueryParameterSchemaSearchStudent.getInstance());
    }

    /**
     * Fills a fresh message from the buffer; any error from Protobuf reaches the caller.
     */
    public static QueryParameterSearchStudent convert(byte[] buffer) throws Exception {
        QueryParameterSearchStudent message = new QueryParameterSearchStudent();
        Protobuf.toObject(buffer, message, QueryParameterSchemaSearchStudent.getInstance());
        return message;
    }
}
