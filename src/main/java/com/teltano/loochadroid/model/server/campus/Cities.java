package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;
import java.util.Vector;

/**
 * City list of an area response.
 */
@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class Cities extends CollectionBase<City> {

    public List<City> cities = new Vector<City>();

    @Override
    public List<City> getList() {
        return cities;
    }
}
