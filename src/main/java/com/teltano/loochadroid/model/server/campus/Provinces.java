package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;
import java.util.Vector;

/**
 * Province list of an area response.
 */
@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class Provinces extends CollectionBase<Province> {

    public List<Province> provinces = new Vector<Province>();

    @Override
    public List<Province> getList() {
        return provinces;
    }
}
