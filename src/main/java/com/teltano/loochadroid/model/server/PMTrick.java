/*
 * Payload carrying an id, a title and a list of option strings, parsed from a notice's object data
 * JSON through JsonSerializer.fromJsonString. parseObjectData returns a new instance rather than
 * filling this one, and any exception is printed and gives null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.util.List;

public class PMTrick extends BaseContent {
    public String id;
    public String title;
    public List<String> options;

    @Override
    public BaseContent parseObjectData(String objectData) {
        PMTrick mTrick;
        try {
            mTrick = JsonSerializer.fromJsonString(objectData, PMTrick.class);
        } catch (Exception e) {
            e.printStackTrace();
            mTrick = null;
        }
        return mTrick;
    }

}
