/*
 * Runs a keyword search for groups in a pull-to-refresh list and shows group tags as search
 * suggestions. Changes to the search text schedule a search after an 800 ms pause. reload("0")
 * resets paging, and clearSelectionArgs then builds the query from the page, keyword, verify flag,
 * tag and area. onDataLoaded merges each page into groupResults and binds it to the adapter.
 * Picking a tag opens a separate activity. Cancel and back finish the host, so the control's
 * context must be an Activity.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearchByTag;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class NewGroupSearchControl extends AbstractControlPullToRefresh implements SearchEditText.SearchListener,
        SearchEditText.TagSearchListener, SearchEditText.TextChangeListener {

    /**
     * Trimmed search text, sent as the second query argument; reset to "" when the box is emptied.
     */
    private String keyword = "";
    private SearchEditText searchView;
    private GroupSearchAdapter adapter;
    /**
     * Set only through setSearchParams and sent as the fourth and fifth query arguments; null if
     * never set.
     */
    private String searchTag, searchArea;
    /**
     * Server page number sent first in the query. It goes back to 0 on every new search and goes
     * up by one after each loaded page that is not marked as the last.
     */
    private int pageIndex = 0;
    /**
     * Last fetched tag batch; its getAfter() value is the cursor for the next tag fetch.
     */
    private GroupOwnTags ownTags;
    private DismissListener dismissListener;
    /**
     * Results gathered across pages; the first page replaces them, later pages are appended.
     */
    private Groups groupResults;

    public NewGroupSearchControl(Context context) {
        super(context);
    }

    public void setSearchParams(String tag, String area) {
        this.searchTag = tag;
        this.searchArea = area;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        searchView = (SearchEditText) findViewById(R.id.id_search_group);
        searchView.setOnSearchListener(this);
        searchView.setOnTagSearchListener(this);
        searchView.setOnTextChangeListenerRef(this);
        // Tags are fetched once per inflate off the UI thread and applied in onPostExecute.
        new LoadTagsTask().execute();
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The input view's click rereads the text and restarts from the first page.
        if (v.getId() == R.id.id_input_text) {
            keyword = searchView.getText().toString().trim();
            reload("0");
        } else if (v.getId() == R.id.id_cancel) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void reload(String index) {
        // Only "0" starts over, resetting both the page counter and the inherited index before the
        // base reload; other indices keep the current pageIndex.
        if (TextUtils.equals(index, "0")) {
            pageIndex = 0;
            this.index = "0";
        }
        super.reload(index);
    }

    @Override
    protected void onRefreshStart() {

    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2305;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.NEW_GROUP_SEARCH_URI;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_new_group_search;
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Created once and reused, so calling setupAdapter again keeps the loaded rows.
        if (adapter == null) {
            adapter = new GroupSearchAdapter(getContext());

        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        AppLogger.debug("AsyncControl", "index is ", index);
        // A null result on the first page shows the "no data" toast, then falls to the else
        // branch, which clears the list.
        if (data == null && TextUtils.equals(index, "0")) {
            ToastHelper.showToast(getContext(), R.string.not_data, Toast.LENGTH_SHORT);
        }
        if (data instanceof Groups) {
            // getAll() is compared as the string "true". Any other value means more pages remain,
            // so pageIndex advances and Mode.BOTH allows pulling from the bottom for the next
            // page.
            if (!String.valueOf(true).equals(((Groups) data).getAll())) {
                pageIndex++;
                pullView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // A first page that arrived but holds no groups also shows the toast.
            if (TextUtils.equals(index, "0") && ((Groups) data).groups.isEmpty()) {
                ToastHelper.showToast(getContext(), R.string.not_data, Toast.LENGTH_SHORT);
            }
            // Example: page 0 brings 20 groups and replaces the list; page 1 brings 20 more,
            // giving 40.
            groupResults = mergeGroups(groupResults, (Groups) data, "0".equals(index));
            bindCollection(groupResults, adapter);
        } else {
            // Any result that is not Groups drops the gathered results and empties the list.
            groupResults = null;
            adapter.clear();
        }
        onResultsUpdated();

    }

    /**
     * Clears the local list in place when replacing, so the merge starts from an empty list rather
     * than adding to stale rows.
     */
    private Groups mergeGroups(Groups localData, Groups remoteData, boolean replaceLocalData) {
        if (replaceLocalData && localData != null && localData.getList() != null) {
            localData.getList().clear();
        }
        return (Groups) mergeCollection(localData, remoteData, "0".equals(index));
    }

    /**
     * Called after every change to the shown results; empty here, for subclasses to fill.
     */
    public void onResultsUpdated() {

    }


    @Override
    protected boolean isPagingEnabled() {
        // Returns false; this control pages itself through pageIndex and the "all" flag.
        return false;
    }

    /**
     * Rebuilt from scratch without calling super, in fixed order: page, keyword, verify flag, tag,
     * area.
     */
    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(String.valueOf(pageIndex));
        selectionArgs.add(keyword);
        selectionArgs.add(getVerity());
        selectionArgs.add(searchTag);
        selectionArgs.add(searchArea);
    }

    /**
     * Sends Group.LEAGUE_VERIFY_GROUP as text; public, so a subclass can send another value.
     */
    public String getVerity() {
        return String.valueOf(Group.LEAGUE_VERIFY_GROUP);
    }

    public void setOnNewGroupSearchControlDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {

    }

    /**
     * Reads the text when it runs rather than when it was posted, so only the latest input is
     * searched; empty text skips the reload.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            keyword = searchView.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword))
                reload("0");
        }
    };

    @Override
    public void onSearchTextChanged(String text) {
        // Dropping the pending run restarts the 800 ms wait. Typing "ab" and then "abc" within 800
        // ms sends one search, for "abc".
        this.removeCallbacks(searchRunnable);
        String input = searchView.getText().toString().trim();
        // Paging resets at once, so whichever load comes next asks for the first page.
        index = "0";
        pageIndex = 0;
        if (!TextUtils.isEmpty(input)) {
            this.postDelayed(searchRunnable, 800);
        } else {
            // Empty input clears the list without querying.
            bindCollection(null, adapter);
            onResultsUpdated();
        }
        // Tags are hidden while typing; onTextEmpty shows them again.
        searchView.setTagsVisibility(View.GONE);
    }

    @Override
    public void onCancelSearch() {
        ((Activity) getContext()).finish();
    }

    @Override
    public void onTextChange(View editText) {
    }

    /**
     * Empties the list and keyword and brings the tag suggestions back.
     */
    @Override
    public void onTextEmpty(View editText) {
        adapter.clear();
        adapter.notifyDataSetChanged();
        keyword = "";
        searchView.setTagsVisibility(View.VISIBLE);
    }

    public void getFocus() {
        searchView.getFocus();
    }

    @Override
    public boolean onBackPressed() {
        onCancelSearch();
        // Returning true marks back as handled after the activity is finished.
        return true;
    }

    @Override
    public void onTagSearch(String tag) {
        Intent intent = new Intent(getContext(), ActNewGroupSearchByTag.class);
        intent.putExtra("tag", tag);
        getContext().startActivity(intent);
    }

    /**
     * Fetches up to 500 tags per call, starting at cursor "0" and then continuing from
     * ownTags.getAfter().
     */
    class LoadTagsTask extends AsyncTask<Void, Void, GroupOwnTags> {

        @Override
        protected GroupOwnTags doInBackground(Void... params) {
            GroupOwnTags result = null;
            try {
                if (ownTags != null) {
                    result = GroupProcessor.getInstance().fetchGroupOwnTags(ownTags.getAfter(), 500);
                } else {
                    result = GroupProcessor.getInstance().fetchGroupOwnTags("0", 500);
                }
            } catch (Exception e) {
                // Failures are only printed; the null result then reaches setTags as null.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GroupOwnTags groupOwnTags) {
            applyTags(groupOwnTags);
        }

        protected void applyTags(GroupOwnTags newTags) {
            // Stored even when null, so the next fetch starts again from "0".
            ownTags = newTags;
            List<String> tags = null;
            if (ownTags != null && ownTags.getList() != null) {
                tags = new ArrayList<String>(ownTags.getList().size());
                for (GroupOwnTag groupOwnTag : ownTags.getList()) {
                    // Only tags whose disabled flag is exactly the string "false" are offered.
                    if (groupOwnTag.getDisabled().equals("false"))
                        tags.add(groupOwnTag.name);
                }
            }
            searchView.setTags(tags);
        }
    }

    class GroupSearchAdapter extends ArrayAdapter<Group> {
        private LayoutInflater inflater;

        public GroupSearchAdapter(Context context) {
            super(context, R.id.id_group_name);
            inflater = LayoutInflater.from(context);
        }

        class ViewHolder {
            UserAvatarView logo;
            TextView nameView;
            TextView memberCountView;
            TextView locationView;
            TextView descriptionView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated only when none is recycled; its holder rides in the view's tag so
            // rebinding skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_my_group_search_item, null);
                holder = new ViewHolder();
                holder.logo = (UserAvatarView) convertView.findViewById(R.id.id_new_group_my_group_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.memberCountView = (TextView) convertView.findViewById(R.id.id_member_count);
                holder.locationView = (TextView) convertView.findViewById(R.id.id_location);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.id_description);
                convertView.setTag(holder);
                // The default logo is set once per inflated view, not on each bind.
                holder.logo.setDefaultImage(com.teltano.loochashareutil.R.drawable.ic_group_default);
            } else
                holder = (ViewHolder) convertView.getTag();
            Group group = getItem(position);
            holder.logo.setAvatar(group.logo);
            holder.nameView.setText(group.name);
            // Shown as "members/max", e.g. 12 and 50 give "12/50".
            holder.memberCountView.setText(group.member_count + "/" + group.max_member);
            if (group.loc != null && !TextUtils.isEmpty(group.loc.distance)) {
                // The value is treated as metres. Below 500 it shows the within-500 text, below
                // 1000 the within-1km text, otherwise whole kilometres by integer division: 2500
                // gives "2km".
                long distanceValue = ValueParser.parseLong(group.loc.distance);
                String displayDistance = (distanceValue / 1000) + "km";
                if (distanceValue < 500) {
                    displayDistance = getContext().getString(R.string.distance_in_500);
                } else if (distanceValue < 1000) {
                    displayDistance = getContext().getString(R.string.distance_in_1km);
                }
                holder.locationView.setText(displayDistance);
                holder.locationView.setVisibility(View.VISIBLE);
            } else
                holder.locationView.setVisibility(View.GONE);
            holder.descriptionView.setText(TextUtils.isEmpty(group.description) ? "" : group.description);
            // The position is stored under its own key, apart from the holder tag, so a recycled
            // view's click opens the group it now shows.
            convertView.setTag(com.teltano.loochadroid.R.id.position, position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
                    Group group = getItem(position);
                    AdapterNewGroup.openGroup(getContext(), group);
                }
            });
            // The white background is set again on every bind.
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }
}
