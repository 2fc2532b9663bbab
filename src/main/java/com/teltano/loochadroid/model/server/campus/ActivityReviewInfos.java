/*
 * Holds review entries in a private list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

public class ActivityReviewInfos extends CollectionBase<ActivityReviewInfo> {

    private static final long serialVersionUID = -3688680739435160317L;

    private List<ActivityReviewInfo> infos;

    @Override
    public List<ActivityReviewInfo> getList() {
        List<ActivityReviewInfo> infos = new ArrayList<>();
        if (this.infos != null) {
            infos.addAll(this.infos);
        }
        return infos;
    }
}
