/*
 * Models a user account read from JSON, ignoring unknown properties. Checks are built on carrier,
 * a string compared with the CARRIER_* numbers, and city_id, matched against fixed inclusive
 * ranges. The regional checks combine a carrier test with a city range. getAreaCode maps each
 * city_id in 57–69 to an area code string. The base entity's disabled flag is stored in delete.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseServerEntity{
    public static final String ANONYMOUS_USERS_ID = "0";
    public static final String DEFAULT_USERS_ID = "-1";
    public static final long serialVersionUID = -2752449500553732514L;
    public static final String THIRD_PLATFORM_SPLIT="_";
    public static final int INVALIDATE_WU_XI_USER = -1;
    public static final int NOT_WU_XI_USER = 0;
    public static final int WU_XI_USER=1;
    public static final int FLAG_DEFAULT=0;
    public static final int FLAG_UNSEND_SPACE_MESSAGE=1;
    public static final int VALUE_ADMIN_FLAG = 1;
    public static final int VALUE_EDITOR_FLAG = 2;
    /**
     * carrier is matched by exact string equality with these numbers, so "3" or " 1" matches none
     * of them.
     */
    public static final int CARRIER_TELECOM = 1;
    public static final int CARRIER_UNICOM = 2;
    public static final int CARRIER_MOBILE = 4;




    public String admin_flag;
    /** 三端唯一id **/
	public String code;
    public String country;
    /** 三端用户名 **/
    public String name;
    /** 密码 **/
    public String password;
    /** 手机号码 **/
    public String mobile;
    /** 移动、联通、电信手机标示 **/
    public String carrier;
	/** 名片 //本地service层使用 **/
	public String vcard;
	/** 头像 **/
	public String avatar;
	/** 大头像**/
	public String savatar;
	/** 是否可用 0可用|1不可用|其它*/
	public String delete;
	/** 用户创建时间 **/
	public String time;
	/** 最后修改时间 **/
	public String update;
	/** 上次手机获取时间 //本地使用 **/
    public String clear;
    public String template_id;
    public String last_login_time;

    /** 表明用户是否是移动的无锡用户 ：0 不是，1 是 **/
    public int sign;
    /** 江苏过来的用户带有城市id信息 **/
    public long city_id;
    public String did;
    public int flag;
    public User(){}
    public List<String> account_names;

    /**
     * Copies id, name, password, mobile, vcard, avatar, delete, time, update, code, template_id,
     * last_login_time and sign. carrier, city_id and the other fields stay null or 0, so every
     * carrier and city check on the copy returns false. A null argument throws
     * NullPointerException.
     */
    public User(User user){
		setId(StringUtils.copyString(user.getId()));
		name = StringUtils.copyString(user.name);
		password = StringUtils.copyString(user.password);
		mobile = StringUtils.copyString(user.mobile);
		vcard = StringUtils.copyString(user.vcard);
		avatar =  StringUtils.copyString(user.avatar);
		delete = StringUtils.copyString(user.delete);
		time = StringUtils.copyString(user.time);
		update = StringUtils.copyString(user.update);
		code = StringUtils.copyString(user.code);
		template_id = StringUtils.copyString(user.template_id);
		last_login_time = StringUtils.copyString(user.last_login_time);
		sign = user.sign;
	}

    /**
     * getDisabled and setDisabled read and write delete, so base-class handling of the disabled
     * flag works on delete's values.
     */
    @Override
    public String getDisabled() {
        return delete;
    }

    @Override
    public void setDisabled(String disabled) {
        delete = disabled;
    }

    /**
     * True only when carrier is exactly "2"; a null carrier gives false.
     */
    public boolean isUnicomUser(){
        return String.valueOf(CARRIER_UNICOM).equals(carrier);
    }

    /**
     * True only when carrier is exactly "1".
     */
    public boolean isTelecomUser(){
        return String.valueOf(CARRIER_TELECOM).equals(carrier);
    }

    /**
     * Needs a Unicom carrier and a city_id of exactly 16.
     */
    public boolean isChangchununicomCarrier(){
        return isUnicomUser()&& 16 ==  city_id;
    }

    /**
     * The range is inclusive. With carrier "1", city 57 or 69 gives true and city 70 gives false.
     * isJiangsuUser checks the same range without a carrier.
     */
    public boolean isJiangsuTelecomCarrier(){
        return isTelecomUser() && city_id >= 57 && city_id <= 69;
    }
    public boolean isJiangsuUser(){
    	 return city_id >= 57 && city_id <= 69; 
    }
    /**
     * The range 129–142 is inclusive. isHunanUser checks the same range without a carrier.
     */
    public boolean isHunanTelecomCarrier() {
    	return isTelecomUser() && city_id >= 129 && city_id <= 142;
    }
    public boolean isHunanUser() {
    	return city_id >= 129 && city_id <= 142; 
    }
    /**
     * Tests only city_id (108–128 inclusive), not carrier.
     */
    public boolean isGuangDongCarrier() {
        return city_id >= 108 &&  city_id <= 128;
    }

    /**
     * Reads a static setting instead of this object's fields, so every User instance gives the
     * same answer at a given moment.
     */
    public boolean isWuXiTelecomCarrier() { 
        return LoochaSettings.getWuxiUser() == WU_XI_USER;
    }
    /**
     * Tests only city_id (250–260 inclusive), not carrier.
     */
    public boolean isJiangxiCarrier(){
        return city_id >= 250 && city_id <= 260;
    }
    /**
     * Each city_id from 57 to 69 has its own string, so the result is non-empty exactly when
     * isJiangsuUser is true. For example, 58 gives "0510", and 70 or 0 gives "".
     */
    public String getAreaCode(){
        String areaCode = "";
        if(city_id==57){
            areaCode = "025";
        }else if(city_id == 58){
            areaCode = "0510";
        }else if(city_id == 59){
            areaCode = "0516";
        }else if(city_id == 60){
            areaCode = "0519";
        }else if(city_id == 61){
            areaCode = "0512";
        }else if(city_id == 62){
            areaCode = "0513";
        }else if(city_id == 63){
            areaCode = "0518";
        }else if(city_id == 64){
            areaCode = "0517";
        }else if(city_id == 65){
            areaCode = "0515";
        }else if(city_id == 66){
            areaCode = "0514";
        }else if(city_id == 67){
            areaCode = "0511";
        }else if(city_id == 68){
            areaCode = "0523";
        }else if(city_id == 69){
            areaCode = "0527";
        }

        return areaCode;
    }
    /**
     * True for a telecom carrier in either the Jiangsu range (57–69) or the Hunan range (129–142).
     * The other regional checks do not count here.
     */
    public boolean isPermittedTelecomCarrier(){

        return isJiangsuTelecomCarrier() || isHunanTelecomCarrier();
    }
}
