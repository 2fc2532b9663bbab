/*
 * Serializable holder for a list of recommended groups.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

public class GroupRecommends implements Serializable {
    public List<GroupRecommend> groups;
}
