/*
 * Shows the available group tags in a grid and reports a tapped tag to a registered listener. The
 * async base class requests pages of tags using the selection arguments built here: the next-page
 * cursor, or "1" before any page has arrived, and a page size of 500. Each result is merged into
 * groupTags and refilled into the adapter. dataLoaded records whether any tags exist after the
 * merge.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.provider.CampusUris;

public class NewGroupDetailTagControl extends AbstractGridControl {

	private GroupOwnTags groupTags;
	private AdapterGroupTags adapter;


	public NewGroupDetailTagControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewGroupDetailTagControl(Context context) {
		super(context);
	}
	
	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		// The adapter exists only after inflateContent, so setOnGroupTagSelectListener must be
		// called after this point or the listener is dropped.
		adapter = new AdapterGroupTags(getContext());
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 2331;
	}
	
	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.GROUP_TAG_UPDATE;
	}

	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		// Before any data has loaded, groupTags is null, so "1" is sent. After that the saved
		// after-cursor is sent.
		selectionArgs.add(groupTags == null ? "1":groupTags.getAfter());
		selectionArgs.add(String.valueOf(500));
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if (data instanceof GroupOwnTags) {
			groupTags = mergeCollections(groupTags, (GroupOwnTags) data,true);
			if (groupTags == null) {
				dataLoaded = false;
			} else {
				dataLoaded = true;
				fillAdapter(groupTags, adapter);
			}
		}
		hideLoading7();
	}
	
	public void setOnGroupTagSelectListener(OnGroupTagSelectListener listener){
		if(adapter != null){
			adapter.setListener(listener);
		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_new_group_tag_control;
	}

	public static interface OnGroupTagSelectListener {
		public void onTagSelected(GroupOwnTag groupOwnTag);
	}

	public static class AdapterGroupTags extends ArrayAdapter<GroupOwnTag>implements View.OnClickListener {

		private OnGroupTagSelectListener listener;

		public AdapterGroupTags(Context context) {
			super(context, R.layout.layout_group_detail_tags_item, R.id.id_group_tag_name);
		}

		public void setListener(OnGroupTagSelectListener listener) {
			this.listener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ArrayAdapter inflates or reuses the item layout, and the name text then overwrites
			// the default text it bound.
			View view = super.getView(position, convertView, parent);
			TextView name = (TextView) view.findViewById(R.id.id_group_tag_name);
			GroupOwnTag space = this.getItem(position);
			name.setText(space.name);
			// Storing the item on the view lets a single shared click handler find which tag was
			// tapped.
			view.setTag(R.id.tag_first, space);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Taps are ignored until a listener has been set.
			if (listener != null) {
				GroupOwnTag info = (GroupOwnTag) v.getTag(R.id.tag_first);
				listener.onTagSelected(info);
			}
		}
	}
}
