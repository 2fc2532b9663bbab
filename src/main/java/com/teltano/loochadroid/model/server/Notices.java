/*
 * Wraps the notices list from a server response and returns a fresh ArrayList copy of it from
 * getList, so callers never touch the field; a null list yields an empty list.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notices extends CollectionBase<Notice> {
    public List<Notice> notices;

    @Override
    public ArrayList<Notice> getList() {
        ArrayList<Notice> list = new ArrayList<>();
        if(notices != null){
            list.addAll(notices);
        }
        return list;
    }
}
