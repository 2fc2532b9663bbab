/*
 * Adds profile strings to User and defines gender codes 0, 1 and 2. It has no behaviour of its
 * own.
 */
package com.teltano.loochadroid.model.server;

public class UserExtends extends User {
	public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_UNKNOW = 2;
    
	public UserExtends(){
        // Nothing
	}
    public String rname;

    public String city;
    public String job;
    public String email;
    //设置名片信息是否可见
    public String visiable;
    
}
