/*
 * Grid screen of the nearby users in one cluster, each shown as an avatar with a distance.
 * ClusterUsersPresenter hands users to showRecommendedUsers, which refills ClusterAdapter. Each
 * cell's distance is measured from the saved location when there is one, and otherwise taken from
 * the user's own distance string. Tapping a cell opens ActSimpleProfile for the user tagged on
 * that cell.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.NoopPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ClusterUsersPresenter;
import com.teltano.loochadroid.campuscloud.view.NearbyUsersView;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.ui.controls.download.SquareLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class ActNearbyClassmateCluster extends SlidingContentActivity<NoopPresenter<NearbyUsersView>>
        implements NearbyUsersView, AdapterView.OnItemClickListener {

    ClusterAdapter adapter = null;
    GridView gridView = null;
    private LocationInfo locationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_nearby_person_list);
        setTitleResId(R.string.nearby_person);

        gridView = (GridView) findViewById(R.id.content);
        // The 6dp cell spacing and 8dp padding are converted to pixels for the current screen
        // density.
        gridView.setHorizontalSpacing(StringUtils.dipToPixels(getApplicationContext(), 6));
        gridView.setVerticalSpacing(StringUtils.dipToPixels(getApplicationContext(), 6));
        int px = StringUtils.dipToPixels(getApplicationContext(), 8);
        gridView.setPadding(px, px, px, px);
        gridView.setOnItemClickListener(this);
        adapter = new ClusterAdapter();
        gridView.setAdapter(adapter);
        // The presenter is set last, so any call to showRecommendedUsers finds the adapter already
        // attached.
        setPresenter(new ClusterUsersPresenter());
    }

    @Override
    public void showRecommendedUsers(ArrayList<UserNearBy> users) {
        // setItems keeps the passed list itself rather than a copy.
        adapter.setItems(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getView tags each cell with its user under R.id.id_user, so a cell without that tag is
        // ignored.
        UserNearBy user = (UserNearBy) view.getTag(R.id.id_user);
        if (user != null) {
            Intent intent = new Intent(this, ActSimpleProfile.class);
            // The numeric user id is passed to FriendCache as a string.
            intent.putExtra("cache_user", new FriendCache(String.valueOf(user.getId()), user.getName(), user.getAvatar()));
            CampusActivityManager.startIfAllowed(this, intent);
        }
    }

    /**
     * Reads the locationInfo field that getView fills just before calling this. The user's y is
     * used as latitude and x as longitude. The result is in metres, which matches the m/km split
     * in getView.
     */
    private double distanceTo(UserNearBy userNearBy) {
        return DistanceUtil.getDistance(locationInfo.toLatLng(), new LatLng(ValueParser.parseDouble(userNearBy.y), ValueParser.parseDouble(userNearBy.x)));
    }

    public class ClusterAdapter extends BaseAdapter {
        private ArrayList<UserNearBy> items = new ArrayList<UserNearBy>();
        /**
         * Each distinct row view is added here at most once.
         */
        private List<View> views = new ArrayList<View>();

        public void setItems(ArrayList<UserNearBy> users) {
            this.items = users;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ClusterViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ClusterViewHolder();
                view = LayoutInflater.from(ActNearbyClassmateCluster.this).inflate(R.layout.layout_nearby_people_item, null);
                holder.avatarView = (SquareLoadableImageView) view.findViewById(R.id.id_avatar);
                holder.avatarView.setDefaultImage(R.drawable.ic_face_avatar);
                holder.avatarView.setBrokenImage(R.drawable.ic_face_avatar);
                holder.distanceView = (TextView) view.findViewById(R.id.id_distance);
                view.setTag(holder);
            } else {
                holder = (ClusterViewHolder) view.getTag();
            }
            UserNearBy user = items.get(i);
            holder.avatarView.loadImage(user.getAvatar());
            int distance;
            // The saved location is reloaded for every row, so distanceTo always sees the current
            // value.
            locationInfo = LocationInfo.loadSaved();
            if (locationInfo != null) {
                distance = (int) distanceTo(user);
            } else {
                // Without a saved location the server distance string is used, and
                // Integer.parseInt throws if it is not a plain integer.
                distance = Integer.parseInt(user.distance);
            }
            int formatID = R.string.distance_formate_m;
            // Example: 2350 m becomes "2" with the km format, because integer division truncates,
            // while 999 stays "999" in metres.
            if (distance >= 1000) {
                formatID = R.string.distance_formate_km;
                distance /= 1000;
            }
            String distanceString = getString(formatID, "" + distance);
            holder.distanceView.setText(distanceString);
            // This tag lets onItemClick find the user for a tapped cell.
            view.setTag(R.id.id_user, user);
            if (!views.contains(view)) {
                views.add(view);
            }

            return view;
        }
    }

    public class ClusterViewHolder {
        SquareLoadableImageView avatarView;
        TextView distanceView;
    }
}
