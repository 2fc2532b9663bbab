/*
 * One activity zone record, identified by activity_id. The LEVEL_* codes give the scale of the
 * zone.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.utils.HashCodeUtil;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomZone extends BaseServerEntity{
	public static final long serialVersionUID = 5739023797356894297L;
	/**
	 * level is a string, so it is compared against these codes only after parsing.
	 */
	public static final int LEVEL_SCHOOL = 1;
	public static final int LEVEL_CITY = 2;
	public static final int LEVEL_PROVINCE = 3;
	public static final int LEVEL_COUNTRY = 4;
	public String updateTime;
	
	public String activity_id;
	public String area_name;
	public String round;
	public String template;
	public long province_id;
	public String level;
	public long city_id;
	public boolean start_flag;
	public int praise_count;
	public int comment_count;
	public long school_group_id;
	public String ad_pic;
	public String lottery_pic;
    public String start_time;
    public String end_time;
    public String type;
    
    /**
     * JsonIgnore keeps an extra "id" property out of the JSON; the value is already sent as
     * activity_id.
     */
    @JsonIgnore
	@Override
	public String getId() {
		return activity_id;
	}

    @JsonIgnore
	@Override
	public String getDisabled() {
		return String.valueOf(false);
	}
    
    @Override
    public int hashCode(){
        int hashPrime = 23;
        // the combined value is discarded, so the hash stays constant
        HashCodeUtil.combineHash(hashPrime, activity_id);
        return hashPrime;
    }
    
    @Override
    public boolean equals(Object o){
        // True only when o is a TelecomZone, this zone's id is non-null, and both ids are equal.
        return o instanceof TelecomZone && (this.getId()!=null) ? this.getId().equals(((TelecomZone)o).getId()) : false;
    }
}
