/*
 * Runs the group search screen: a search box, a hint with a grid of suggested tags, and a
 * pull-to-refresh list of groups. Each text change hides the grid and passes the text to the
 * presenter through setHint. The presenter answers through showNames, which fills the grid, and
 * showGroups, which fills the group list. Clearing the text shows the grid again and empties the
 * list. Tapping a tag, in the grid or in the search box, opens ActNewGroupSearchByTag; tapping a
 * group row opens that group. The create-group menu item requires a bound mobile number.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.AbsListActivity;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.HintPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.GroupSearchPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupCursorView;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;

public class ActNewGroupSearch extends AbsListActivity<HintPresenter<GroupCursorView>, ListView>
		implements AdapterView.OnItemClickListener,GroupCursorView ,
        SearchEditText.SearchListener,SearchEditText.TagClickListener,SearchEditText.TextChangeListener {


    private SearchEditText searchEditText;
    private TextView hintView;
    private GridView resultGrid;
    private TagSearchAdapter tagAdapter;
    private PullToRefreshListView keywordsList;
    private GroupSearchAdapter groupAdapter;

    /**
     * Reset to "" when the text is emptied.
     */
    private String query = "";
    /**
     * Holds the latest text passed to the presenter.
     */
    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.group);
        setPresenter(new GroupSearchPresenter());
        addPopupItem(R.id.id_create_group, getString(R.string.group_create));
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        searchEditText = (SearchEditText) findViewById(R.id.id_search_group);
        hintView = (TextView) findViewById(R.id.id_group_search_hint);
        resultGrid = (GridView) findViewById(R.id.id_group_search_grid);
        tagAdapter = new TagSearchAdapter(this);
        resultGrid.setAdapter(tagAdapter);
        resultGrid.setOnItemClickListener(this);
        // A transparent selector hides the press highlight on grid cells.
        resultGrid.setSelector(R.drawable.transparent);
        // The search, tag-click and text-change callbacks of the search box all go to this
        // activity.
        searchEditText.setOnSearchListener(this);
        searchEditText.setOnTagSearchListener(this);
        searchEditText.setOnTextChangeListenerRef(this);


        // This list is the pull-to-refresh view returned to the base class, so pulls at both ends
        // apply to the group results.
        keywordsList = (PullToRefreshListView) findViewById(R.id.id_group_keywords);
        keywordsList.getRefreshableView().setDividerHeight(0);
        groupAdapter = new GroupSearchAdapter(this);
        keywordsList.getRefreshableView().setAdapter(groupAdapter);
        return keywordsList;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_new_group_search;
    }

    @Override
    public void onMenuItemSelected2(int featureId) {
        // The base class sees the item first, and then this class handles create-group.
        super.onMenuItemSelected2(featureId);
        switch (featureId) {
            case R.id.id_create_group:
                /**
                 *  验证登录用户是否绑定手机号
                 */
                if(!AppHelper.isMobileBound()){
                    // Users without a bound mobile number get a toast and are sent to the binding
                    // screen instead of the create screen.
                    ToastHelper.showToast(this, R.string.need_bind_mobile, 0, 1);
                    AppHelper.startBindActivity();
                }else{
                    CampusActivityManager.startIfAllowed(this, new Intent(this, ActNewGroupCreate.class));
                }
                break;
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        // Both the enter and exit animation entries are 0, matching getExitAnimations.
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showNames(List<String> result) {
        // A non-empty list replaces the grid's tags and shows the grid, which also empties the
        // group list; a null or empty list hides the grid and hint. The Honeycomb target matches
        // ArrayAdapter.addAll(Collection).
        if (result != null && !result.isEmpty()) {
            tagAdapter.clear();
            tagAdapter.addAll(result);
            tagAdapter.notifyDataSetChanged();
            setResultsVisible(View.VISIBLE);
        } else {
            setResultsVisible(View.GONE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showGroups(List<Group> groups, boolean replace) {
        // When replace is false, the list is cleared first; when it is true, new groups are
        // appended. For example, with 10 rows shown and 5 new groups, true gives 15 rows and false
        // gives 5.
        if (!replace) {
            groupAdapter.clear();
        }
        // A null list with replace false just empties the list.
        if (groups != null) {
            groupAdapter.addAll(groups);
        }
        groupAdapter.notifyDataSetChanged();
    }

	@Override
	public void setData(Cursor cursor, boolean replace) {
		
	}

    /**
     * Showing the tag grid also empties the group list, so tags and group results are never shown
     * together; hiding the grid leaves the list as it is.
     */
    private void setResultsVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            hintView.setVisibility(View.VISIBLE);
            resultGrid.setVisibility(View.VISIBLE);
            showGroups(null, false);
        } else {
            hintView.setVisibility(View.GONE);
            resultGrid.setVisibility(View.GONE);
        }
    }
	
    @Override
    public void onSearchTextChanged(String query) {
        searchText = query;
        // The grid is hidden before the presenter is asked about the new text.
        setResultsVisible(View.GONE);
        getPresenter().setHint(searchText);
    }

    @Override
    public void onRetry() {
        // Finishes the activity that the presenter holds as its context.
        getPresenter().getContext().finish();
    }

	/**
	 * Grid adapter for tag strings that caches each row's TextView in a holder kept in the view
	 * tag.
	 */
	private class TagSearchAdapter extends ArrayAdapter<String> {

        LayoutInflater inflater;

		public TagSearchAdapter(Context context){
			super(context, R.layout.layout_search_grid_item);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			TagItemHolder holder;
			if(convertView==null){
				// Rows are inflated with no parent and reused through convertView.
				convertView=inflater.inflate(R.layout.layout_search_grid_item,null);
				holder = new TagItemHolder();
				holder.textView = (TextView)convertView.findViewById(R.id.id_content);
				convertView.setTag(holder);
			}else{
				holder = (TagItemHolder)convertView.getTag();
			}
			holder.textView.setText(getItem(position));
			return  convertView;
		}
		
    	class TagItemHolder{
    		TextView textView;
    	}
    }

    /**
     * List adapter for groups; getView is fully overridden, so the id passed to super is never
     * used to inflate rows.
     */
    private class GroupSearchAdapter extends ArrayAdapter<Group>{

        private LayoutInflater inflater;

        public GroupSearchAdapter(Context context){
            super(context,R.id.id_group_name);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupItemHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.layout_my_group_search_item,null);
                holder = new GroupItemHolder();
                holder.avatar = (UserAvatarView)convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.nameView = (TextView)convertView.findViewById(R.id.id_group_name);
                holder.memberCountView = (TextView)convertView.findViewById(R.id.id_member_count);
                holder.locationView = (TextView)convertView.findViewById(R.id.id_location);
                holder.descriptionView = (TextView)convertView.findViewById(R.id.id_description);
                convertView.setTag(holder);
                // The default logo is set only when a row is first inflated, and recycled rows
                // keep it.
                holder.avatar.setDefaultImage(R.drawable.ic_group_default);
            }else{
                holder = (GroupItemHolder)convertView.getTag();
            }
            Group group = getItem(position);
            holder.avatar.setAvatar(group.logo);
            holder.nameView.setText(group.name);
            // Shown as current members over the maximum, for example "12/50".
            holder.memberCountView.setText(group.member_count+"/"+ group.max_member);
            if(group.loc!=null && !TextUtils.isEmpty(group.loc.distance)) {
                // The distance is treated as metres: 300 shows the "within 500" string, 800 shows
                // "within 1 km", and 2500 shows "2km" because integer division drops the
                // remainder.
                long dis = ValueParser.parseLong(group.loc.distance);
                String disStr = dis / 1000 + "km";
                if (dis < 500) {
                    disStr = getContext().getString(R.string.distance_in_500);
                } else if (dis < 1000) {
                    disStr = getContext().getString(R.string.distance_in_1km);
                }
                holder.locationView.setText(disStr);
                holder.locationView.setVisibility(View.VISIBLE);
            }else{
                holder.locationView.setVisibility(View.GONE);
            }
            String description = group.description;
            holder.descriptionView.setText(TextUtils.isEmpty(description)?"":description);
            // The position is stored in the view's tag so the click handler reads the row's
            // current position after recycling.
            convertView.setTag(R.id.position,position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag(R.id.position);
                    Group group = getItem(position);
                    AdapterNewGroup.openGroup(getContext(),group);
                }
            });
            // The white background is set again on every bind.
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }

        class GroupItemHolder{
            UserAvatarView avatar;
            TextView nameView;
            TextView memberCountView;
            TextView locationView;
            TextView descriptionView;
        }
    }

    @Override
    public void onTagClick(String tag) {
        // The tag goes in the "tag" extra, which ActNewGroupSearchByTag reads for its search and
        // title.
        Intent intent = new Intent(((HintPresenter)getPresenter()).getContext(),ActNewGroupSearchByTag.class);
        intent.putExtra("tag",tag);
        CampusActivityManager.startIfAllowed(((HintPresenter)getPresenter()).getContext(),intent);
    }

    @Override
    public void onTextChange(View editView) {

    }

    @Override
    public void onTextEmpty(View editView) {
        query = "";
        // Emptying the text brings back the tag grid and clears any group results.
        setResultsVisible(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A grid cell's item is its tag string, so it follows the same path as a tag clicked in
        // the search box.
        String tag = (String) parent.getAdapter().getItem(position);
        onTagClick(tag);
    }
}
