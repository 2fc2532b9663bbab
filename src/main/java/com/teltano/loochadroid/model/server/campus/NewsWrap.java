/*
 * Wraps a list of News objects read from JSON and exposes them through CollectionBase.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)


public class NewsWrap extends CollectionBase<News> implements Serializable {

    private static final long serialVersionUID = 1484810444672974119L;
    public List<News> news = new Vector<News>();

    @Override
    public List<News> getList() {
        // Returns a new ArrayList copy, empty when news is null or empty, so callers can change
        // the result without touching the news field.
        List<News> result = new ArrayList<News>();
        if (news != null && !news.isEmpty())
            result.addAll(news);
        return result;
    }
}
