/*
 * Holds the users of one activity.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoes extends CollectionBase<UserEntity>{

	public String activity_id;
	public List<UserEntity> users = new Vector<UserEntity>();
	
	@Override
	public ArrayList<UserEntity> getList() {
		ArrayList<UserEntity> target = new ArrayList<>();
		if(users != null && !users.isEmpty()){
			target.addAll(users);
		}
		return target;
	}

}
