/*
 * Adds sex, constellation and birthday to UserEntity and parses its own JSON form.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo extends UserEntity{
	public static final long serialVersionUID = -655234666084947762L;
	public  String sex;
	public String constellation;
	
	public String birthday;
	
	@Override
	public BaseContent parseObjectData(String jsonbody){
		UserInfo userInfo = null;
		try{
			userInfo = JsonSerializer.fromJsonSafe(jsonbody, UserInfo.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return userInfo;
	}
}
