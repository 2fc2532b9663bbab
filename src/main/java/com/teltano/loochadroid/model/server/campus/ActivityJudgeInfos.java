/*
 * Holds judge profiles in a private list filled from JSON.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ActivityJudgeInfos extends CollectionBase<ActivityJudgeInfo> {

    private static final long serialVersionUID = -3688680739435160317L;

    @JsonProperty // the server's list; private, so the JSON reader fills it only when told
    private List<ActivityJudgeInfo> infos;

    @Override
    public List<ActivityJudgeInfo> getList() {
        List<ActivityJudgeInfo> infos = new ArrayList<>();
        if (this.infos != null) {
            infos.addAll(this.infos);
        }
        return infos;
    }
}
