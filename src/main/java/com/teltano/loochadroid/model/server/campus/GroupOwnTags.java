/*
 * Tag collection for CollectionBase that fixes its own paging parameters.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

public class GroupOwnTags extends CollectionBase<GroupOwnTag> {

    private List<GroupOwnTag> list = new ArrayList<>();

    /**
     * Returns the live list, which starts empty.
     */
    @Override
    public List<GroupOwnTag> getList() {
        return list;
    }

    /**
     * The index is fixed at "0" and the limit at "500", which overrides whatever the base class
     * would report.
     */
    @Override
    public String getIndex() {
        return "0";
    }

    @Override
    public String getLimit() {
        return String.valueOf(500);
    }
}
