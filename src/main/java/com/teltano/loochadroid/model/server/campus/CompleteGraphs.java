/*
 * Paged server reply of complete graphs, with the all, before and after cursors kept as plain
 * strings. graphs starts empty rather than null.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompleteGraphs {
    public List<CompleteGraph> graphs = new ArrayList<>();
    public String all;
    public String before;
    public String after;
}
