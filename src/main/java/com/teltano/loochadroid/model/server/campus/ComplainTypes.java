/*
 * Server reply listing complaint types, used by the CollectionBase handling.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComplainTypes extends CollectionBase<ComplainType> {

    private static final long serialVersionUID = 2472290213678319412L;
    /**
     * Starts as an empty Vector, so it is non-null unless JSON sets it to null.
     */
    public List<ComplainType> types = new Vector<ComplainType>();

    /**
     * Returns a new ArrayList copy, and both a null and an empty types give an empty list. Later
     * changes to types do not show in results already returned.
     */
    @Override
    public List<ComplainType> getList() {
        List<ComplainType> complainTypes = new ArrayList<>();
        if (types != null && !types.isEmpty()) {
            complainTypes.addAll(types);
        }
        return complainTypes;
    }

}
