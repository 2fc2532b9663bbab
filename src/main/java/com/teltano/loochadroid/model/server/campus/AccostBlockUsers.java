/*
 * Wraps AccostBlockUser entries read under the key list and returns that same list, possibly null,
 * from getList.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

public class AccostBlockUsers extends CollectionBase<AccostBlockUser> {

    public List<AccostBlockUser> list;

    @Override
    public List<AccostBlockUser> getList() {
        return list;
    }
}
