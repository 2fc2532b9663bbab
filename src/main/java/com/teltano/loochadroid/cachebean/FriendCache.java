/*
 * Holds one contact for display and selection, with its relation to the logged-in user worked out
 * whenever the user id is set. setUserId classifies the id as self, blocked or other and checks
 * admin-set membership. setVisible and updateManageable then depend on that relation. The display
 * name comes from the friend processor's alias, with name as the fallback, and toRecord and
 * toFriend copy the contact into other models.
 */
package com.teltano.loochadroid.cachebean;

import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.io.Serializable;

public class FriendCache implements Serializable {

	public String userId;
	public String friendId;
	public String name;
	public String remark;
	public int relation; // 1: self
	public boolean visible;
	public boolean manageable;
	public boolean adminSet;
	/**
	 * Marks a contact that is hidden from selection lists; FriendsSelectListView shows it disabled.
	 */
	public boolean dimissionHideContact;

	/**
	 * manageable and visible are reset after setUserId has run. A campus admin id gets the
	 * localized campus admin string in place of the given name.
	 */
	public FriendCache(String userId, String name, String remark) {
		setUserId(userId);
		this.name = name;
		this.remark = remark;
		manageable = false;
		visible = false;
		if (LoochaSettings.isAdminCampus(userId))
			this.name = BaseApplication.getInstance ().getString(R.string.campus_admin);
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Relation becomes 1 for the login user, 3 if the friend processor reports the id as blocked,
	 * and 2 otherwise. A null id leaves relation and adminSet as they were.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		if (userId != null) {
			if (userId.equals(LoochaSettings.getLoginUserId())) {
				relation = 1;
				setVisible(false);
			} else if (ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(userId)) {
				relation = 3;
			} else {
				relation = 2;
			}
			adminSet = LoochaSettings.containsGroupMember("admin_set", userId, LoochaSettings.getLoginUserId());
		}
	}

	public String getAlias() {
		return ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(userId);
	}

	/**
	 * Both statuses being 2 gives 4, and this is checked before the roles. Otherwise both roles
	 * being 2 gives 3, and anything else gives 2. Example: statuses (2,1) with roles (2,2) give 3.
	 */
	public void updateRelation(int myRole, int theirRole, int myStatus, int theirStatus) {
		if (myStatus == 2 && theirStatus == 2) {
			relation = 4;
		} else if (myRole == 2 && theirRole == 2) {
			relation = 3;
		} else {
			relation = 2;
		}
	}

	/**
	 * Forced to false whenever relation is 3 or 4, whatever the argument.
	 */
	public void updateManageable(boolean manageable) {
		this.manageable = manageable && relation != 3 && relation != 4;
	}

	/**
	 * Self (relation 1) can never be made visible.
	 */
	public void setVisible(boolean visible) {
		if (relation == 1) {
			this.visible = false;
		} else {
			this.visible = visible;
		}
	}

	/**
	 * Never returns null: the alias comes first, then name, then an empty string when both are
	 * empty or null.
	 */
	public String getDisplayName() {
		String displayName = getAlias();
		if (TextUtils.isEmpty(displayName))
			displayName = name;
        return displayName == null ? "" : displayName;
	}

	/**
	 * The record's constructor gets the display name, but its name field is then overwritten with
	 * the raw alias. selected mirrors adminSet.
	 */
	public MediaResource toRecord() {
		MediaResource record = new MediaResource(getUserId(), getDisplayName(), remark);
		record.name = getAlias();
		record.selected = adminSet;
		return record;
	}

	public Friend toFriend() {
		Friend friend = new Friend();
		friend.setId(friendId);
		friend.friend = getUserId();
		friend.name = name;
		friend.alias = getAlias();
		return friend;
	}
}
