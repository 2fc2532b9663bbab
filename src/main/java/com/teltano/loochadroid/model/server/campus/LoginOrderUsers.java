/*
 * Collection of Visitor entries for CollectionBase. getList returns the live list, which starts
 * empty.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

public class LoginOrderUsers extends CollectionBase<Visitor> {
    private static final long serialVersionUID = -2638992104430106955L;
    public List<Visitor> list = new ArrayList<>();
    @Override
    public List<Visitor> getList() {
        return list;
    }
}
