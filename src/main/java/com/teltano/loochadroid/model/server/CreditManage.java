/*
 * Holds a member's credit and ranking figures, all as strings bound from JSON with unknown keys
 * ignored, and works out whether the accumulated credit has reached the next level's threshold.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 我的会员信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditManage{

	public String all_credit;
	public String level;
	public String add_credit_sum;
	public String next_level_credit;
	public String own_props_sum;
	public String relation_sum;
	public String praise_sum;
	public String chest_sum;
	public String own_gift_sum;
	public String best_praise_rank;
	public String honorary_title;
	public String own_honorary_sum;

	/**
	 * Returns "true" only when both values parse as longs and add_credit_sum >= next_level_credit,
	 * e.g. "120" against "100" gives "true". A null value, a next_level_credit of "-1" or text
	 * that fails to parse gives "false"; parse errors are printed, not thrown.
	 */
	public String getCanLevelUp(){
		if(null != add_credit_sum && null != next_level_credit
				&& !"-1".equals(next_level_credit)){
			try{
				return String.valueOf(Long.valueOf(add_credit_sum) >= Long.valueOf(next_level_credit));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return String.valueOf(false);
	}
}
