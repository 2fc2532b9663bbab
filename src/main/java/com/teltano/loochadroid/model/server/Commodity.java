/*
 * Shop item mapped from JSON, with condition fields, credit cost and animation data. Type codes
 * fall in bands: honorary 0 to 10, props 11 to 20, gifts 21 to 30. The static helpers test a code
 * against members of those bands. getId and setId map the entity id onto title_id, and
 * getCacheCondition repackages condition strings into a CacheCondition.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Commodity extends BaseServerEntity {
    public static final int TYPE_COMMODITY_END = 500;
    public static final int TYPE_HONORARY_FREE = 0;
    public static final int TYPE_HONORARY_COMMON = 1;
    public static final int TYPE_HONORARY_SPECIAL = 2;
    /**
     * Each band opens with its free, common and special codes: honorary 0, 1 and 2, props 11, 12
     * and 13 (activity is 14), and gifts 21, 22 and 23.
     */
    public static final int TYPE_HONORARY_START = TYPE_HONORARY_FREE;
    public static final int TYPE_HONORARY_END = 10;
    public static final int TYPE_PROP_START = 11;
    public static final int TYPE_PROP_EMO_FREE = TYPE_PROP_START;
    public static final int TYPE_PROP_EMO_COMMON = 12;
    public static final int TYPE_PROP_EMO_SPECIAL = 13;
    public static final int TYPE_PROP_EMO_ACTIVITY = 14;
    public static final int TYPE_PROP_END = 20;
    public static final int TYPE_GIFT_FREE = 21;
    public static final int TYPE_GIFT_COMMON = TYPE_GIFT_FREE + 1;
    public static final int TYPE_GIFT_SPECIAL = TYPE_GIFT_COMMON + 1;
    public static final int TYPE_GIFT_START = TYPE_GIFT_FREE;
    public static final int TYPE_GIFT_END = 30;
    /**
     * The three values are distinct bits 1, 2 and 4, so they combine with OR. For example, buy
     * plus open is 1 | 4 = 5.
     */
    public static final int ATTIBUTE_BUY_COMMODITY = 1;
    public static final int ATTIBUTE_SEND_COMMODITY = 1 << 1;
    public static final int ATTIBUTE_OPEN_COMMODITY = 1 << 2;
    public static final long serialVersionUID = -3539591369833965658L;
    public String condition_praise_rank;
    public String condition_praise_sum;
    public String condition_unknow_love_sum;
    public String attribute;
    public String name;
    public String gtype;
    public String title_id;
    public String type;
    public String credit;
    public String condition_level;
    public String condition_add_credit_sum;
    public String condition_buy_chest_sum;
    public String default_desc;
    public String src;
    public String time;
    public String update_time;
    public String self_bg;
    public String praise_count;
    public String self_credit;
    public String activity_id;

    public AnimationMetadata animation_data;
    public boolean forRecommend;
    public int dayLimit;

    /**
     * The entity id lives in title_id, so getId and setId both read and write that field.
     */
    @Override
    public String getId() {
        return title_id;
    }

    @Override
    public void setId(String id) {
        this.title_id = id;
    }

    /**
     * True only for 2, 13 and 23, the special code of the honorary, prop and gift bands.
     */
    public static boolean isSpecialCommodtiy(long commodityType) {
        if (commodityType == TYPE_HONORARY_SPECIAL
                || commodityType == TYPE_PROP_EMO_SPECIAL
                || commodityType == TYPE_GIFT_SPECIAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for 11, 12 and 13. The activity code 14 is excluded and has its own test below.
     */
    public static boolean isEmoPropsCommodtiy(long commodityType) {
        if (commodityType == TYPE_PROP_EMO_COMMON
                || commodityType == TYPE_PROP_EMO_FREE
                || commodityType == TYPE_PROP_EMO_SPECIAL) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isActivityPropsCommodtiy(long commodityType) {
        if (commodityType == TYPE_PROP_EMO_ACTIVITY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for 21, 22 and 23, since common and special are derived as free + 1 and free + 2.
     */
    public static boolean isGiftCommodtiy(long commodityType) {
        if (commodityType == TYPE_GIFT_FREE
                || commodityType == TYPE_GIFT_COMMON
                || commodityType == TYPE_GIFT_SPECIAL) {
            return true;
        } else {
            return false;
        }
    }

    @JsonIgnore
    public CacheCondition getCacheCondition() {
        CacheCondition bean = new CacheCondition();
        bean.minId = condition_level;
        bean.minTime = condition_add_credit_sum;
        bean.minLevel = condition_buy_chest_sum;
        bean.maxTime = credit;
        bean.maxCount = condition_praise_rank;
        bean.minFloor = condition_praise_sum;
        bean.minVersion = condition_unknow_love_sum;
        return bean;
    }

}
