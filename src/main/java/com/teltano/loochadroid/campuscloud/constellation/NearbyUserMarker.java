/*
 * Adapts a UserNearBy to a MapMarkerItem on a Baidu map. The id, avatar and data come from the
 * user, and the icon is a fixed avatar drawable. The position is parsed from the user's coordinate
 * strings. getClusterUsers collects this marker's user together with the users of every marker
 * merged into it.
 */
package com.teltano.loochadroid.campuscloud.constellation;

import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.ui.widget.MapMarkerItem;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;

public class NearbyUserMarker extends MapMarkerItem {

	private UserNearBy user;
	
	public NearbyUserMarker(UserNearBy user) {
		this.user = user;
	}

	@Override
	public String getId() {
		return user.getId();
	}

	@Override
	public String getAvatar() {
		return user.getAvatar();
	}

	@Override
	public LatLng getLatLng() {
		// The y string is used as latitude and the x string as longitude. Both are parsed through
		// ValueParser.
		double latitude = ValueParser.parseDouble(user.y);
		double longitude = ValueParser.parseDouble(user.x);
		return new LatLng(latitude, longitude);
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_face_avatar;
	}

	public UserNearBy getUser() {
		return user;
	}

	/**
	 * The users of this cluster: this marker's user, then those of the markers merged into it.
	 */
	public ArrayList<UserNearBy> getClusterUsers() {
		ArrayList<UserNearBy> users = new ArrayList<UserNearBy>();
		users.add(user);
		for (MapMarkerItem item : getMerged()) {
			if (item instanceof NearbyUserMarker) {
				// Recurses, so users of markers merged into a merged marker are included too, in
				// depth-first order. Merged items of other marker types are skipped.
				users.addAll(((NearbyUserMarker) item).getClusterUsers());
			}
		}
		return users;
	}

	@Override
	public Object getData() {
		return getUser();
	}

}
