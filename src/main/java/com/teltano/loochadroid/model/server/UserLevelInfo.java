/*
 * Carries level and experience values as strings. getCanLevelUp compares two of them numerically
 * and returns the text "true" or "false".
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLevelInfo{
    public String level;  //当前等级
    public String honorary_title;  //当前称谓
    public String honorary_id;  //称谓ID
    public String add_credit_sum;  //当前总经验值
    public String next_level_credit;  //下一等级所需经验值

    public UserLevelInfo() {
        //Nothing
    }

    /**
     * A null field or a next_level_credit of "-1" gives "false". Otherwise both fields are parsed
     * as longs: 120 and 100 give "true", and 99 and 100 give "false". Unparsable text prints the
     * trace and gives "false".
     */
    public String getCanLevelUp(){
        if(add_credit_sum==null || next_level_credit==null  || "-1".equals(next_level_credit)) return String.valueOf(false);
        try{
            return String.valueOf(Long.valueOf(add_credit_sum)>=Long.valueOf(next_level_credit));
        }catch(NumberFormatException ex){
            ex.printStackTrace();
        }
        return String.valueOf(false);
    }
}
