/*
 * One graph entry from the server, with image and page urls, row and column values kept as
 * strings, its pieces, and a width and height.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompleteGraph implements ServerEntity<String> {
    public String html_url;
    public String graph_id;
    public String img_url;
    public String bg_url;
    public String row;
    public String col;
    public String update_time;
    public String ad_url;
    public List<PieceGraph> pieces;
    public long width;
    public long height;
    /**
     * JsonIgnore keeps both getters out of JSON. getDisabled always returns "false", and graph_id
     * doubles as the entity id, so the id is null when the server omits it.
     */
    @JsonIgnore
    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @JsonIgnore
    @Override
    public String getId() {
        return graph_id;
    }
}
