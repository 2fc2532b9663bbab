/*
 * A page of recommended students with an int index and state. The STATE_ constants give 0, 1 and 9
 * as the values for state.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class RecommendStudents {

    /**
     * 从通讯录获取
     */
    public final static int STATE_ADDRESS_BOOK = 0;
    /**
     * 从后台获取
     */
    public final static int STATE_SCHOOL = 1;

    /**
     * 全局随机推荐(由于adapter数据集的不够缺少)
     */
    public final static int STATE_ALL_RANDOM = 9;

    /**
     * The list starts as an empty Vector, so it is never null unless it is set to null, for
     * example by JSON.
     */
    public List<RecommendStudent> students = new Vector<RecommendStudent>();
    public int index;
    public int state;
}
