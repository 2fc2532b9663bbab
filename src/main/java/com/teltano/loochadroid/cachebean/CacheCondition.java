/*
 * Decides whether a cached entry, described by this condition, can serve a request described by
 * another condition. Each field here is a numeric string, and a null or "0" field sets no limit.
 * The checks are nested in field order, and every one of them must pass.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;

public class CacheCondition implements Serializable {
    public String minId;
    public String minTime;
    public String maxTime;
    public String maxCount;
    public String minFloor;
    public String minVersion;
	public String minLevel;

    /**
     * Each field of c is parsed just before its check. If a field of c that is reached is null or
     * not numeric, parseInt or parseLong throws NumberFormatException. The other limits pass when
     * this side is at most c's value.
     */
    public boolean matches(CacheCondition c){
        boolean matched = false;
        int minId = Integer.parseInt(c.minId);
        if(this.minId == null || "0".equals(this.minId) || Integer.parseInt(this.minId) <= minId){
            long minTime = Long.parseLong(c.minTime);
            if(this.minTime == null || "0".equals(this.minTime) || Long.parseLong(this.minTime) <= minTime){
                long maxTime = Long.parseLong(c.maxTime);
                if(this.maxTime == null || "0".equals(this.maxTime) || Long.parseLong(this.maxTime) <= maxTime){
                    int maxCount = Integer.parseInt(c.maxCount);
                    // The count check runs the other way round. This count must be at least c's,
                    // and c's must be positive. For example, this "20" with c "10" passes, but c
                    // "0" fails unless this side is null or "0".
                    if(this.maxCount == null || "0".equals(this.maxCount) || (maxCount > 0 && Integer.parseInt(this.maxCount) >= maxCount)){
                        int minFloor = Integer.parseInt(c.minFloor);
                        if(this.minFloor == null || "0".equals(this.minFloor) || Integer.parseInt(this.minFloor) <= minFloor){
                            int minSchoolId = Integer.parseInt(c.minVersion);
                            if(this.minVersion == null || "0".equals(this.minVersion) || Integer.parseInt(this.minVersion) <= minSchoolId){
								int minLevel = Integer.parseInt(c.minLevel);
								if(this.minLevel == null || "0".equals(this.minLevel) || Integer.parseInt(this.minLevel) <= minLevel){
									matched = true;
								}
							}
                        }
                    }
                }
            }
        }
        return matched;
    }
}
