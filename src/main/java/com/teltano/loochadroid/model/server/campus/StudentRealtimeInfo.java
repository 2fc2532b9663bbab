/*
 * Realtime counters and flags for a student, all kept as strings and layered on the level data
 * from UserLevelInfo.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.UserLevelInfo;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentRealtimeInfo extends UserLevelInfo{

    // 魅力值
    public String praise_count;
    public String gift_count;
    public String props_count;
    public String relationed_count;
    public String visit_count;
    public String credit_sum;
    public String add_credit_sum;
    public String next_level_credit; // 下一级别经验值
    public String honorary_title_count;
    public String user_id;
    public String praise_flag;
    /**
     * has_love is never read from or written to JSON, so it keeps its false default unless the
     * code sets it.
     */
    @JsonIgnore
    public boolean has_love;
	public String relationId;
	
	public String canLevelUp;
	/**
	 * Returns this class's own canLevelUp field, which hides any field of the same name in the
	 * parent.
	 */
	@Override
	public String getCanLevelUp() {
        return canLevelUp;
    }
    
}
