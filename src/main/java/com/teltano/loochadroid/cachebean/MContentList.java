/*
 * Serializable wrapper around a list of MContent entries, with a lookup by entry type.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;
import java.util.List;

public class MContentList implements Serializable {
    public List<MContent> contents;

    public MContentList() {
    }

    public MContentList(List<MContent> contents) {
        this.contents = contents;
    }

    /**
     * Scans the whole list so the last matching entry wins. Returns null when the list is null or
     * nothing matches.
     */
    public MContent findLastByType(int type) {
        MContent content = null;
        if (contents != null) {
            for (MContent c : contents) {
                if (ValueParser.parseInt(c.getType()) == type)
                    content = c;
            }
        }
        return content;
    }
}
