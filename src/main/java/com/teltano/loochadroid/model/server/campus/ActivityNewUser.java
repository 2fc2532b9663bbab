/*
 * Collection of HomeHtmls entries under htmls. The constructor starts it empty, so getList returns
 * a list rather than null unless the field is replaced.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

public class ActivityNewUser extends CollectionBase<HomeHtmls> {

    private static final long serialVersionUID = -8424409696713452504L;

    public List<HomeHtmls> htmls;

    public ActivityNewUser() {
        htmls = new ArrayList<HomeHtmls>();
    }

    @Override
    public List<HomeHtmls> getList() {
        return htmls;
    }
}
