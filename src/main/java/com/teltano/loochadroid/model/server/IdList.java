/*
 * Holds a list of numeric ids that starts as an empty Vector. parseObjectData fills a new instance
 * from JSON and returns null if deserialization throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdList extends BaseContent {

    public List<Long> ids;

    public IdList(){
        ids = new Vector<>();
    }

    @Override
    public BaseContent parseObjectData(String json){
        IdList data = null;
        try {
            data = JsonSerializer.fromJsonSafe(json,IdList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  data;
    }
}
