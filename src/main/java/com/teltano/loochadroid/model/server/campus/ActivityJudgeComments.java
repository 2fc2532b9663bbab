/*
 * Holds judge comments read from JSON in a private list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ActivityJudgeComments extends CollectionBase<ActivityJudgeComment> {

    private static final long serialVersionUID = -3688680739435160317L;

    @JsonProperty // the server's list; private, so the JSON reader fills it only when told
    private List<ActivityJudgeComment> comments;

    @Override
    public List<ActivityJudgeComment> getList() {
        List<ActivityJudgeComment> comments = new ArrayList<>();
        if (this.comments != null) {
            comments.addAll(this.comments);
        }
        return comments;
    }
}
