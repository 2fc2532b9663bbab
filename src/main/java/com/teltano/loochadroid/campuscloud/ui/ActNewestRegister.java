/*
 * Shows a pull-to-refresh list of newly registered users loaded by NearbyUsersPresenter, with a
 * one-item popup menu that toggles the gender filter. The presenter delivers results through
 * setData. setData first gives the adapter the presenter's current location, then replaces or
 * appends the rows, and the adapter measures each row's distance from that location. onSort
 * rebuilds the popup to show the current gender, while onMenuItemSelected2 flips the gender,
 * reports it to the presenter and redraws the popup. A tap on a row is passed on to that row's
 * avatar view.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.AbsListActivity;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.SelectorPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.NearbyUsersPresenter;
import com.teltano.loochadroid.campuscloud.view.NearbyUsersSortView;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ActNewestRegister extends AbsListActivity<SelectorPresenter<NearbyUsersSortView>, ListView> implements NearbyUsersSortView {

    private PullToRefreshListView listView;
    // 1 = male, 2 = female
    private int gender = 2;

    /**
     * Created in createPullToRefreshView; setData dereferences it, so results must not arrive
     * before the list view is built.
     */
    private NearbyUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.id_newest);
        setPresenter(new NearbyUsersPresenter());
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // Only a pull down from the top triggers a refresh; there is no pull-up gesture at the end
        // of the list.
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        // The list's own selector and divider are made invisible because each row draws its own
        // divider through dividerView.
        listView.getRefreshableView().setSelector(R.drawable.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
        listView.getRefreshableView().setDividerHeight(0);

        // An empty header is added before setAdapter, because ListView on older platform versions
        // refuses addHeaderView once an adapter is set.
        View headerView = new View(ActNewestRegister.this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
        listView.getRefreshableView().addHeaderView(headerView);
        adapter = new NearbyUserAdapter(ActNewestRegister.this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_nearby_user;
    }

    @Override
    public void setData(List<UserNearBy> users, boolean append) {
        // The location is set before updateUsers so that the rebind started by
        // notifyDataSetChanged already measures distances from it.
        adapter.setLocation(getPresenter().getSelector());
        adapter.updateUsers(users, append);
    }

    @Override
    public void onSort(int gender) {
        // The popup always holds a single gender item; a gender other than 1 or 2 leaves it empty.
        clearPopupMenu();
        this.gender = gender;
        if (gender == 1) {
            addPopupItem(R.id.id_gender_man, "", R.drawable.ic_pop_gender_man, 0);
        } else if (gender == 2) {
            addPopupItem(R.id.id_gender_woman, "", R.drawable.ic_pop_gender_woman, 0);
        }
    }

    @Override
    public void onMenuItemSelected2(int itemId) {
        // The popup item works as a toggle: its icon shows the current gender, and tapping it
        // switches to the other one. For example, the man icon is shown for 1, and tapping it
        // stores 2, reports 2 to the presenter and redraws the popup with the woman icon.
        switch (itemId) {
            case R.id.id_gender_man: {
                gender = 2;
                getPresenter().onResult(gender);
                onSort(gender);
                break;
            }
            case R.id.id_gender_woman: {
                gender = 1;
                getPresenter().onResult(gender);
                onSort(gender);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds UserNearBy rows to layout_newest_register_item views, recycling them through
     * ViewHolder tags, and turns a row click into a click on that row's avatar.
     */
    private class NearbyUserAdapter extends BaseAdapter implements android.view.View.OnClickListener {

        private List<UserNearBy> users;

        private Context context;

        private LocationInfo location;

        public NearbyUserAdapter(Context context) {
            this.context = context;
            users = new ArrayList<UserNearBy>();
        }

        /**
         * A null list is ignored and no refresh happens. With append the new users go after the
         * existing ones; otherwise the list is replaced.
         */
        public void updateUsers(List<UserNearBy> users, boolean append) {
            if (users != null) {
                if (append) {
                    this.users.addAll(users);
                } else {
                    // The caller's list is kept by reference, so a later append adds into that
                    // same list object.
                    this.users = users;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled: a new row is inflated and its holder built only when convertView
            // is null, and otherwise the holder is read back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_newest_register_item, null);
                holder = new ViewHolder();
                holder.containerView = convertView.findViewById(R.id.id_container);
                holder.avatarView = UserAvatarView.findAvatar(convertView);
                holder.genderView = (ImageView) convertView.findViewById(R.id.id_gender);
                holder.friendView = (TextView) convertView.findViewById(R.id.id_friend);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.distanceView = (TextView) convertView.findViewById(R.id.id_distance);
                holder.schoolView = (TextView) convertView.findViewById(R.id.id_school_info);
                holder.signView = (TextView) convertView.findViewById(R.id.id_sign);
                holder.dividerView = convertView.findViewById(R.id.id_divider);
                // The avatar's presenter is registered only when a row is first inflated, so each
                // recycled avatar is added to the screen presenter once.
                getPresenter().addSubPresenter(holder.avatarView.getPresenter());
                convertView.setTag(holder);
                // The adapter itself handles clicks on the whole row; see onClick.
                convertView.setOnClickListener(ActNewestRegister.NearbyUserAdapter.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //底部分割线是否隐藏设置
            if (position == 0) {
                if (1 == getCount()) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            } else if (getCount() - 1 == position) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            UserNearBy nearbyUser = users.get(position);
            // A fresh CacheUser with adminSet false is built on every bind from the row's id, name
            // and avatar, and the avatar view and display name are taken from it.
            CacheUser cacheUser = new CacheUser(nearbyUser.getId(), nearbyUser.getName(), nearbyUser.getAvatar());
            cacheUser.adminSet = false;
            holder.avatarView.setCacheUser(cacheUser);
            holder.nameView.setText(cacheUser.getDisplayName());
            CampusHelper.applyVerifyName(holder.nameView, nearbyUser.getId());
            // The avatar view is stored under id_avatar_holder so that onClick can find it from
            // the clicked row.
            convertView.setTag(R.id.id_avatar_holder, holder.avatarView);
            // When isBlocked reports true for this id, the friend badge is shown and the name is
            // limited to 130 dp instead of 150 dp, which leaves room for the badge.
            boolean isFriend = ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(nearbyUser.getId());
            if (isFriend) {
                holder.friendView.setVisibility(View.VISIBLE);
                holder.nameView.setMaxWidth(StringUtils.dipToPixels(ActNewestRegister.NearbyUserAdapter.this.context, 130));
            } else {
                holder.friendView.setVisibility(View.GONE);
                holder.nameView.setMaxWidth(StringUtils.dipToPixels(ActNewestRegister.NearbyUserAdapter.this.context, 150));
            }
            // Sex 1 shows the boy icon and 2 the girl icon; any other value hides the icon.
            if (1 == nearbyUser.sex) {
                holder.genderView.setImageResource(R.drawable.ic_boy_near_by);
                holder.genderView.setVisibility(View.VISIBLE);
            } else if (2 == nearbyUser.sex) {
                holder.genderView.setImageResource(R.drawable.ic_girl_near_by);
                holder.genderView.setVisibility(View.VISIBLE);
            } else {
                holder.genderView.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(nearbyUser.school_name)) {
                holder.schoolView.setText(nearbyUser.school_name);
            } else {
                // A blank school clears the text so that a recycled row does not keep the previous
                // user's school.
                holder.schoolView.setText("");
            }
            // Without a location from setData, no distance can be computed and the distance label
            // is hidden.
            if (location == null) {
                holder.distanceView.setVisibility(View.GONE);
            } else {
                LatLng src = location.toLatLng();
                // The user's y value is parsed as latitude and x as longitude.
                LatLng des = new LatLng(ValueParser.parseDouble(nearbyUser.y)
                        , ValueParser.parseDouble(nearbyUser.x));
                double distance = DistanceUtil.getDistance(src, des);
                // A negative result from DistanceUtil hides the label instead of showing a number.
                if (distance < 0) {
                    holder.distanceView.setVisibility(View.GONE);
                } else {
                    holder.distanceView.setText(formatDistance((float) distance));
                    holder.distanceView.setVisibility(View.VISIBLE);
                }
            }

            // The signature line collapses entirely when it is blank.
            if (!StringUtils.isBlank(nearbyUser.signature)) {
                holder.signView.setText(nearbyUser.signature);
                holder.signView.setVisibility(View.VISIBLE);
            } else {
                holder.signView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void setLocation(LocationInfo location) {
            this.location = location;
        }

        /**
         * Picks the unit and precision from the distance in meters. For example, 850.4 gives 850
         * with the meter string; 12345 gives Math.round(123.45) = 123, divided by 10, which is
         * 12.3 km; 250000 gives 250 km; anything from 999999 upward gives the fixed 999km+ text.
         */
        private String formatDistance(float distance) {
            if (distance < 1000) {
                return context.getString(R.string.distance_value_m, Math.round(distance));
            }
            if (distance < 100000) {
                // Rounding distance/100 and then dividing by 10 keeps one decimal place in
                // kilometers.
                return context.getString(R.string.distance_value_km, (double) Math.round(distance / 100) / 10);
            }
            if (distance < 999999) {
                return context.getString(R.string.distance_value_km, Math.round(distance / 1000));
            } else {
                return "999km+";
            }
        }

        @Override
        public void onClick(View v) {
            // Relies on the tag set in getView, so every bound row carries its avatar; the row
            // click is delivered as a click on that avatar.
            UserAvatarView avatar = (UserAvatarView) v.getTag(R.id.id_avatar_holder);
            avatar.performClick();
        }
    }

    private class ViewHolder {
        //item 容器
        public View containerView;
        //头像
        public UserAvatarView avatarView;
        //性别
        public ImageView genderView;
        //好友标识
        public TextView friendView;
        //昵称
        public TextView nameView;
        //学校
        public TextView schoolView;
        //距离
        public TextView distanceView;
        //签名
        public TextView signView;
        //分割线
        public View dividerView;
    }
}
