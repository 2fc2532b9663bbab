/*
 * Comment record mapped from JSON, holding its MContent parts, author and placement fields. The
 * inherited disabled property is stored in the delete string.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SchoolData;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends BaseServerEntity {
    public String name;
    public String avatar;
    public String time;
    /**
     * Starts as an empty list rather than null.
     */
    public List<MContent> comment = new ArrayList<MContent>();
    public String group_id;
    public String enterprise_id;
    @Deprecated
    public String ownerId;
    public String publisher;
    public String floor;
    public String rep_comm_id;
    public String verifyState;
    @Deprecated
    public SchoolData school;
    public String messageType;
    public String relatedSpaceMessageId;

    public String delete;

    @JsonIgnore
    @Override
    public String getDisabled() {
        return delete;
    }

    public int status = 0;

    @Override
    public void setDisabled(String delete) {
        this.delete = delete;
    }
}
