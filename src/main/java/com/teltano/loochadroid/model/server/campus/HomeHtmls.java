/*
 * A titled home page section holding HomeHtml items. It is both an entity keyed by id and a
 * CollectionBase of its items.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeHtmls extends CollectionBase<HomeHtml> implements ServerEntity<String>, Serializable {
    private static final long serialVersionUID = -437744938730941183L;
    public long id;
    public long identity;
    public String title;
    public int type;
    public String link;
    public List<HomeHtml> htmls = new ArrayList<HomeHtml>();

    @Override
    public String getDisabled() {
        return "false";
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Each call writes this section's id into every item's parentId before returning the live
     * list; for example, a section with id 7 sets parentId 7 on all of its items. htmls starts as
     * an empty list and must stay non-null for this loop.
     */
    @Override
    public List<HomeHtml> getList() {
        Iterator<HomeHtml> iterator = htmls.iterator();
        while (iterator.hasNext()) {
            HomeHtml data = iterator.next();
            data.parentId = id;
        }
        return htmls;
    }

}
