/*
 * Page of ActivityNewInfo items plus a map of integer pairs, read from JSON with unknown keys
 * skipped. infoes starts as an empty list, so getList is non-null unless JSON sets it to null.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityNewInfoes extends CollectionBase<ActivityNewInfo> {

    private static final long serialVersionUID = 3519436095334907573L;

    public List<ActivityNewInfo> infoes;
    public Map<Integer, Integer> map;

    public ActivityNewInfoes() {
        infoes = new ArrayList<ActivityNewInfo>();
    }

    @Override
    public List<ActivityNewInfo> getList() {
        return infoes;
    }

    @Override
    public String getBefore() {
        return getIndex();
    }
}
