/*
 * Clusters markers by their screen positions. project stores a marker's projected point and
 * distanceTo compares two stored points, so project must run on both markers before distanceTo.
 * merge hides another marker under this one, getCount then reports the cluster size, and
 * clearMerged or recycle restore visibility before a new round of merging.
 */
package com.teltano.loochadroid.ui.widget;

import android.graphics.Point;
import android.text.TextUtils;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One marker on a map: what it shows (icon, avatar, title) and where it stands. Markers that lie
 * close together on screen are merged into one that shows their count: project places a marker on
 * screen, merge folds another marker into this one and hides it, clearMerged undoes that.
 * Subclasses give the place by getPosition or getLatLng and the identity by getId or getTitle.
 */
public abstract class MapMarkerItem {

	/**
	 * Markers folded into this one; each stays hidden until clearMerged runs on this marker.
	 */
	private final List<MapMarkerItem> merged = new ArrayList<MapMarkerItem>();
	private Point screenPoint;
	private boolean visible = true;

	public abstract int getIconRes();

	public String getId() {
		return getTitle();
	}

	public String getTitle() {
		return null;
	}

	public String getSubtitle() {
		return null;
	}

	public String getAvatar() {
		return null;
	}

	public String getImageUrl() {
		return getAvatar();
	}

	/** Markers with the same key stand for the same thing. */
	public String getKey() {
		return getId();
	}

	/** The picture shown while the avatar loads or when there is none. */
	public int getDefaultAvatar() {
		return getIconRes();
	}

	public LatLng getLatLng() {
		return null;
	}

	public LatLng getPosition() {
		return getLatLng();
	}

	public Object getData() {
		return null;
	}

	public Object loadInBackground() {
		return getData();
	}

	public void project(Projection projection) {
		LatLng position = getPosition();
		// A missing projection or position leaves screenPoint null, so distanceTo treats this
		// marker as infinitely far from every other.
		screenPoint = projection == null || position == null ? null : projection.toScreenLocation(position);
	}

	/** Distance on screen in pixels; markers not placed on screen are infinitely far. */
	public double distanceTo(MapMarkerItem other) {
		if (other == null || screenPoint == null || other.screenPoint == null) {
			return Double.MAX_VALUE;
		}
		return Math.hypot(screenPoint.x - other.screenPoint.x, screenPoint.y - other.screenPoint.y);
	}

	public void merge(MapMarkerItem other) {
		if (other != null && other != this) {
			merged.add(other);
			other.visible = false;
		}
	}

	public void clearMerged() {
		for (MapMarkerItem item : merged) {
			item.visible = true;
		}
		merged.clear();
		visible = true;
	}

	/** The markers merged into this one. */
	public List<MapMarkerItem> getMerged() {
		return merged;
	}

	/** This marker and the ones merged into it. */
	public int getCount() {
		int count = 1;
		for (MapMarkerItem item : merged) {
			// Counts recurse through nested merges: a marker holding A, where A already holds B
			// and C, counts 1 + (1 + 1 + 1) = 4.
			count += item.getCount();
		}
		return count;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSame(MapMarkerItem other) {
		// Because the count is compared too, the same key with a different cluster size is not the
		// same.
		return other != null && TextUtils.equals(getKey(), other.getKey()) && getCount() == other.getCount();
	}

	public void recycle() {
		clearMerged();
		screenPoint = null;
	}
}
