/*
 * Holder for Information entries. The list starts as an empty Vector, whose methods are
 * synchronized, and add appends to it.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Informations {
    public List<Information> informations = new Vector<Information>();

    public void add(Information entity) {
        informations.add(entity);
    }
}
