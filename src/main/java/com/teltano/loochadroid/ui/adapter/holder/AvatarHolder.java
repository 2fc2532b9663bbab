/*
 * Wraps the UserAvatarView found by id inside a given view and forwards avatar settings, clicks
 * and states to it. Each forwarding method first checks that the view exists, so a layout without
 * the avatar makes them no-ops. setUser builds a FriendCache, hands it to the view and keeps it
 * for getCacheUser.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.view.View;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;

public class AvatarHolder {
	protected UserAvatarView avatarView = null;
	/**
	 * Last FriendCache built by setUser; null until then, and setAvatarUrl does not clear it.
	 */
	private FriendCache cacheUser = null;
	
	public AvatarHolder(int includeId, View view, boolean initLater) {
		// findViewById gives null when no view has this id, and then every setter below does
		// nothing; a view of another type makes the cast throw.
		avatarView = (UserAvatarView) view.findViewById(includeId);	
	}
	
	public AvatarHolder(int includeId, View view) {
		this(includeId, view, true);
	}
	
	public UserAvatarView getAvatarView(){
		return avatarView;
	}
	
	public void clickAvatar(){
		if(avatarView != null){
			avatarView.performClick();
		}
	}	
	
	public void setUser(String id, String name, String avatarUrl){
		setUser(id, name, avatarUrl, false);
	}
	
	public void setUser(String id, String name, String avatarUrl, boolean reUsePic){
		if(avatarView != null){
			// A fresh FriendCache each call; note the constructor takes url, name, id in that
			// order.
			cacheUser = new FriendCache(avatarUrl, name, id);
			avatarView.setCacheUser(cacheUser);
		}
	}
	
	public FriendCache getCacheUser(){
		return cacheUser;
	}
	
	public void setAvatarResource(int resId){
		if(avatarView != null){
			avatarView.setImageResource(resId);
		}
	}

	public void setDefaultAvatar(int resId) {
		if(avatarView != null){
			avatarView.setDefaultImage(resId);
		}
	}
	/**
	 * 重载头像
	 * 
	 */
	public void reloadAvatar(){
		if(avatarView != null){
			avatarView.stopLoading();
		}
	}
	
	/**
	 * 设置点击状态
	 * 
	 */
	public void setClickableState(boolean clickable){
		if(avatarView != null){
			avatarView.setClickable(clickable);
		}
	}
	
	/**
	 * 单纯设置头像
	 * 
	 */
	public void setAvatarUrl(String avatarUrl){
		if(avatarView != null){
			// Detaches any user given earlier through setUser before loading the plain URL.
			avatarView.setCacheUser(null);
			avatarView.setAvatar(avatarUrl);
		}
	}	
	
	public void setEnabledState(boolean enabled) {
		if(avatarView != null) {
			avatarView.setEnabled(enabled);
		}
	}
}
