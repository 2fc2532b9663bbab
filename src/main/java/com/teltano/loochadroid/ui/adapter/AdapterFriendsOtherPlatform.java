/*
 * Recommendation-list adapter that disables avatar clicks and makes a row click invite the person
 * at that position.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

public class AdapterFriendsOtherPlatform extends AdapterFriendsRecommend{

	public AdapterFriendsOtherPlatform(Context context) {
		super(context);
		this.avatarClickEnabled = false;
	}

	@Override
	protected void handleItemClick(int position) {
		inviteAtPosition(position);
	}

}
