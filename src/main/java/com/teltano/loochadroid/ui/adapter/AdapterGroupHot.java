/*
 * Shows groups three per page in a ViewPager, with each page holding three fixed slots. Page views
 * are pooled in pageViews: a page's R.id.position tag holds its page index while attached and null
 * while free, so instantiateItem reuses a free page or inflates a new one, and destroyItem frees
 * it. Each slot's own R.id.position tag holds the group index that onClick uses to open that
 * group. setGroups rebinds pages already on screen itself, because notifyDataSetChanged alone does
 * not redraw pages whose position is unchanged.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdapterGroupHot extends PagerAdapter implements View.OnClickListener{
	/**
	 * Every page ever inflated; the list only grows, and entries are reused once their position
	 * tag is cleared.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private List<Group> groups;
	private Context context;

	public AdapterGroupHot(Context context) {
		super();
		this.context = context;
		groups = new ArrayList<Group>();
	}

	/**
	 * Replaces the groups shown, three per page, and redraws the pages.
	 */
	public void setGroups(List<Group> groups) {
		this.groups.clear();
		if (groups != null) {
			this.groups.addAll(groups);
		}
		// PagerAdapter's default getItemPosition keeps existing pages, so attached pages are
		// rebound here by hand; free pages with a null tag are skipped because instantiateItem
		// binds them when they are reused.
		for (View view : pageViews) {
			Integer position = (Integer) view.getTag(R.id.position);
			if (position != null) {
				GroupHotViewHolder holder = (GroupHotViewHolder) view.getTag();
				bindGroupItem(holder, position, 0);
				bindGroupItem(holder, position, 1);
				bindGroupItem(holder, position, 2);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		// Rounds up to whole pages: 7 groups give (7+2)/3 = 3 pages, 6 give 2, and 0 give 0.
		int pageCount = (groups.size() + 2) / 3;
		return pageCount;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is found by its index tag rather than by the object passed in; clearing the tag
		// returns it to the pool.
		View view = findPageView(position);
		if (view != null) {
			container.removeView(view);
			view.setTag(R.id.position, null);
		}
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View view = obtainPageView();
		container.addView(view);
		view.setTag(R.id.position, position);
		GroupHotViewHolder holder = (GroupHotViewHolder) view.getTag();
		bindGroupItem(holder, position, 0);
		bindGroupItem(holder, position, 1);
		bindGroupItem(holder, position, 2);
		return view;
	}
	
	public void bindGroupItem(GroupHotViewHolder holder,int position,int index){
		// The group index is page*3+slot, so page 2 slot 1 shows group 7. Slots past the end of
		// the list are made invisible but keep their space, and lose their click listener so an
		// old group index cannot be opened.
		int start = position * 3;
		int itemIndex  = start + index;
		holder.avatars[index].setDefaultImage(com.teltano.loochashareutil.R.drawable.ic_group_default);
        if (itemIndex < groups.size()) {
            Group group = groups.get(itemIndex);
            holder.views[index].setVisibility(View.VISIBLE);
            holder.avatars[index].setAvatar(group.logo);
            holder.nameViews[index].setText(group.name);
            // An empty or null member count shows as "0".
            holder.timeViews[index].setText(context.getString(com.teltano.loochadroid.campuscloud.R.string.new_group_member_count, TextUtils.isEmpty(group.member_count)?"0":group.member_count));
            holder.avatars[index].setInnerClickable(false);
            holder.views[index].setOnClickListener(this);
            holder.views[index].setTag(R.id.position, itemIndex);
        } else {
        	holder.views[index].setVisibility(View.INVISIBLE);
        	holder.views[index].setOnClickListener(null);
        }
	}

	/**
	 * Returns the page whose tag equals position, or null; view is reset to null on each miss so a
	 * failed search does not return the last page visited.
	 */
	private View findPageView(int position) {
		Iterator<View> iter = pageViews.iterator();
		View view = null;
		while (iter.hasNext()) {
			view = iter.next();
			Integer index = (Integer) view.getTag(R.id.position);
			if (index != null && index == position) {
				break;
			} else {
				view = null;
			}
		}
		return view;
	}

	/**
	 * The first page with a null tag is free for reuse; if none is free, a new page is inflated,
	 * its holder is filled from the three slot ids of each kind, and it is added to the pool.
	 */
	private View obtainPageView() {
		Iterator<View> iter = pageViews.iterator();
		View view = null;
		while (iter.hasNext()) {
			view = iter.next();
			Integer index = (Integer) view.getTag(R.id.position);
			if (index == null) {
				break;
			} else {
				view = null;
			}
		}
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_group_hot_item, null);
			GroupHotViewHolder holder = new GroupHotViewHolder();
			holder.views[0] = view.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_1);
			holder.views[1] = view.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_2);
			holder.views[2] = view.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_3);
			holder.avatars[0] = (UserAvatarView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_logo_1);
			holder.avatars[1] = (UserAvatarView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_logo_2);
			holder.avatars[2] = (UserAvatarView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_logo_3);
			holder.nameViews[0] = (TextView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_group_name_1);
			holder.nameViews[1] = (TextView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_group_name_2);
			holder.nameViews[2] = (TextView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_group_name_3);
			holder.timeViews[0] = (TextView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_member_count_1);
			holder.timeViews[1] = (TextView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_member_count_2);
			holder.timeViews[2] = (TextView) view
					.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_new_group_member_count_3);
			view.setTag(holder);
			pageViews.add(view);
		}
		return view;
	}

    @Override
    public void onClick(View v) {
        // This tag is the group index set in bindGroupItem, not a page index.
        int position = (Integer)v.getTag(R.id.position);
        Group group = groups.get(position);
        AdapterNewGroup.openGroup(context, group);
    }
}
