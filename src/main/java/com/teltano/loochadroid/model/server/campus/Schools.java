/*
 * Collection of School items with a total sum, exposed to CollectionBase through getList.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;
import java.util.Vector;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class Schools extends CollectionBase<School> {

    public long sum;

    public List<School> schools = new Vector<School>();

    @Override
    public List<School> getList() {
        // Returns the live Vector, so changes to the result alter schools.
        return schools;
    }
}
