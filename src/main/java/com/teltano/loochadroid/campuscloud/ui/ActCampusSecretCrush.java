/*
 * Shows the user's crush relations in a pull-to-refresh list with three tabs, chosen by radio
 * buttons in the list header: crushes, unlocked and locked. A RelationPresenter, wrapped as a
 * TabSelectionView, receives the tab index through selectTab and sends data back through the
 * RelationView callbacks, which refill CrushAdapter. The adapter picks every row's layout from
 * whichever radio is checked, not from the item, so a tab change first empties the list and then
 * asks the presenter for the new tab. The header views are created in isLoggedIn, called from
 * createPullToRefreshView, and the pull mode, adapter and click handlers all read them afterwards.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.AbsListActivity;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.TabSelectionView;
import com.teltano.loochadroid.campuscloud.presenter2.RelationPresenter;
import com.teltano.loochadroid.campuscloud.view.RelationView;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单恋 窗口
 */
@ActivityConfig(needLogin = true)
public class ActCampusSecretCrush extends AbsListActivity<TabSelectionView<RelationView>, ListView> implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, RelationView {
    /**
     * Header views; all are assigned in isLoggedIn, and code that dereferences them must run after
     * it.
     */
    private ImageView bgImage;
    public PullToRefreshListView refreshList;
    public CrushAdapter crushAdapter;
    public RadioGroup radioGroup;
    public RadioButton crushRadio;
    public RadioButton unlockRadio;
    public RadioButton noUnlockRadio;


    /**
     * Locked tab and the no-selection case disable pulling; crush and unlocked tabs allow pulling
     * from the end only. Relies on the radio fields already set by isLoggedIn.
     */
    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        if (noUnlockRadio.isChecked()) {
            return PullToRefreshBase.Mode.DISABLED;
        } else if (crushRadio.isChecked() || unlockRadio.isChecked()) {
            return PullToRefreshBase.Mode.PULL_FROM_END;
        } else {
            return PullToRefreshBase.Mode.DISABLED;
        }
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        refreshList = (PullToRefreshListView) findViewById(R.id.id_list);
        refreshList.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.color_secret_crush_divider));
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set. It also takes list position 0, so item positions
        // are offset by one; onItemClick does not use them.
        refreshList.getRefreshableView().addHeaderView(isLoggedIn());
        crushAdapter = new CrushAdapter();
        refreshList.getRefreshableView().setAdapter(crushAdapter);
        refreshList.getRefreshableView().setOnItemClickListener(this);
        return refreshList;
    }

    /**
     * Inflates the tab header, keeps references to its radios and sets the asset background. If
     * the bitmap fails to load, the layout's own background stays. Registering this activity as
     * the group's listener routes every tab change to onCheckedChanged.
     */
    private View isLoggedIn() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_campus_secret_crush_head, null);
        radioGroup = (RadioGroup) headerView.findViewById(R.id.id_layout_content_title);
        crushRadio = (RadioButton) headerView.findViewById(R.id.id_already_crush);
        unlockRadio = (RadioButton) headerView.findViewById(R.id.id_already_unlock);
        noUnlockRadio = (RadioButton) headerView.findViewById(R.id.id_no_unlock);
        bgImage = (ImageView) headerView.findViewById(R.id.id_head_bg);
        Bitmap bm = BitmapUtils.loadAssetBitmap("ic_campus_secret_crush_bg.jpg");
        if (bm != null) {
            bgImage.setImageBitmap(bm);
        }
        radioGroup.setOnCheckedChangeListener(this);
        return headerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set after super.onCreate, and the RelationView callbacks below reach it
        // through getPresenter.
        setPresenter(new RelationPresenter());
        setTitleResId(R.string.str_mine_plus_unrequited_love);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_secret_crushq;
    }

    /**
     * Forwards a row tap to that row's avatar view, so a tap anywhere on the row acts like tapping
     * the avatar. Rows with no avatar, such as the header or locked rows, do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserAvatarView avatarView = UserAvatarView.findAvatar(view);
        if(avatarView != null){
            avatarView.performClick();
        }

    }

    @Override
    public void showRelations(List<Relation> crushes) {
        if (crushAdapter != null) {
            crushAdapter.replaceItems(crushes);
        }
    }

    @Override
    public void appendRelations(List<Relation> crushes) {
        // Passes the list to replaceItems as showRelations does, so the adapter then holds exactly
        // the given relations.
        if (crushAdapter != null) {
            crushAdapter.replaceItems(crushes);
        }
    }

    @Override
    public void showRelationError(String statusCode) {
        if (crushAdapter != null) {
            // The status code is parsed as a count of placeholder rows; for example "3" gives
            // three rows. Text that is not an integer throws NumberFormatException. Only
            // getLockView ignores item contents, so these Integer entries just set the row count.
            crushAdapter.fillPlaceholders(Integer.parseInt(statusCode));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Empties the adapter first, because getItemViewType follows the newly checked radio and
        // old items would otherwise be drawn with the new tab's layout.
        onRetry();
        if (checkedId == R.id.id_already_crush) {
            crushRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_sel));
            unlockRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            noUnlockRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            // Tab indexes 0, 1 and 2 passed to selectTab match the adapter's crushType, unlockType
            // and lockType.
            getPresenter().selectTab(0);
        } else if (checkedId == R.id.id_already_unlock) {
            unlockRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_sel));
            crushRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            noUnlockRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            getPresenter().selectTab(1);
        } else if (checkedId == R.id.id_no_unlock) {
            noUnlockRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_sel));
            crushRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            unlockRadio.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            getPresenter().selectTab(2);
        }
    }

    /**
     * Moves the selection to the unlocked tab. Checking a radio inside the group fires
     * onCheckedChanged, which clears the list and calls selectTab(1).
     */
    @Override
    public void clearRelations() {
        if (noUnlockRadio != null) {
            noUnlockRadio.setChecked(false);
        }
        if (unlockRadio != null) {
            unlockRadio.setChecked(true);
        }
    }

    public void onRetry() {
        if (crushAdapter != null) {
            crushAdapter.clearItems();
        }
    }

    /**
     * Child views cached on a row through setTag. Locked rows fill only headView, bottomView and
     * unlockView; the other layouts leave unlockView unset.
     */
    public class ViewHolder {
        UserAvatarView avatarView;
        TextView nameView;
        TextView remindView;
        TextView timeView;
        ImageView heartView;
        View headView;
        View bottomView;
        TextView unlockView;
    }

    /**
     * Items are Relation objects from replaceItems or Integer placeholders from fillPlaceholders,
     * which is why the list is typed Object.
     */
    public class CrushAdapter extends BaseAdapter {

        /**
         * These values are the view-type ids and must stay within 0 to getViewTypeCount() - 1.
         */
        private final int crushType = 0;// 已单相思
        private final int unlockType = 1;// 已解锁
        private final int lockType = 2;// 未解锁

        private List<Object> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the same type, taken from the checked radio; -1 results only when no
            // radio is checked.
            int itemType = crushRadio.isChecked() ? crushType :
                    (unlockRadio.isChecked() ? unlockType :
                            (noUnlockRadio.isChecked() ? lockType : -1));
            return itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Three types give ListView separate recycling pools, so the convertView passed to
            // each get*View method comes from that method's own layout.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            switch (getItemViewType(position)) {
                case crushType:
                    view = getCrushView(position, convertView, parent);
                    break;
                case unlockType:
                    view = getUnlockView(position, convertView, parent);
                    break;
                case lockType:
                    view = getLockView(position, convertView, parent);
                    break;
                default:
                    break;
            }
            return view;
        }

        /**
         * Clears the list and copies in the new one, then tells the list to redraw. A null list
         * throws at addAll.
         */
        public void replaceItems(List<Relation> cmds) {
            items.clear();
            items.addAll(cmds);
            notifyDataSetChanged();
        }

        /**
         * Adds the Integers 0 to totalCount - 1; zero or a negative count leaves the list empty.
         */
        public void fillPlaceholders(int totalCount) {
            items.clear();
            for (int i = 0; i < totalCount; i++) {
                items.add(i);
            }
            notifyDataSetChanged();
        }


        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Builds or recycles a crush row. The avatar's presenter is registered as a sub-presenter
         * only when a row is inflated, so each inflated row registers once, however often it is
         * rebound.
         */
        public View getCrushView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ActCampusSecretCrush.this).inflate(R.layout.layout_secret_crush, null);
                holder.avatarView = UserAvatarView.findAvatar(convertView);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.remindView = (TextView) convertView.findViewById(R.id.id_remind);
                holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
                holder.heartView = (ImageView) convertView.findViewById(R.id.id_secret_crush_heart);
                getPresenter().addSubPresenter(holder.avatarView.getPresenter());
                holder.headView = convertView.findViewById(R.id.id_item_head);
                holder.bottomView = convertView.findViewById(R.id.id_item_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.avatarView.setCacheUser(new FriendCache(((Relation) items.get(position)).user_id, ((Relation) items.get(position)).name, ((Relation) items.get(position)).avatar));
            // The name is cut by StringUtils.truncateBytes with a limit of 12, using the
            // one-char-with-dots string as the suffix.
            holder.nameView.setText(StringUtils.truncateBytes(((Relation) items.get(position)).name, 12, getResources().getString(R.string.one_char_with_three_dot), false));
            CampusHelper.applyVerifyName(holder.nameView, ((Relation) items.get(position)).user_id);
            String updateStr = ((Relation) items.get(position)).update;
            if (!TextUtils.isEmpty(updateStr)) {
                // update holds a numeric time that is parsed as a long and shown as relative time;
                // non-numeric text throws NumberFormatException.
                long time = Long.parseLong(updateStr);
                holder.timeView.setText(DateUtils2.formatRelativeTime(ActCampusSecretCrush.this, time));
            }
            // State 1 shows the red heart and the both-love text. State 0 and any other number
            // show the grey heart and single-love text. A non-numeric state throws.
            if(Integer.parseInt(((Relation) items.get(position)).state) == 0){
                holder.heartView.setImageResource(R.drawable.ic_campus_secret_crush_heart_gray);
                holder.remindView.setText(R.string.campus_single_love);
            }else if(Integer.parseInt(((Relation) items.get(position)).state) == 1 ){
                holder.heartView.setImageResource(R.drawable.ic_campus_secret_crush_heart_red);
                holder.remindView.setText(R.string.campus_both_love);
            }else{
                holder.heartView.setImageResource(R.drawable.ic_campus_secret_crush_heart_gray);
                holder.remindView.setText(R.string.campus_single_love);
            }

            // The head view shows only on the first row, and the bottom view is hidden on the last
            // one. INVISIBLE keeps its space. With 3 items, position 2 gets an invisible bottom
            // view.
            holder.headView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.bottomView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }

        /**
         * Unlocked row: the same avatar, name and time binding as getCrushView, without the heart
         * and reminder text.
         */
        public View getUnlockView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ActCampusSecretCrush.this).inflate(R.layout.layout_secret_crush_unlock, null);
                holder.avatarView = UserAvatarView.findAvatar(convertView);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
                holder.headView = convertView.findViewById(R.id.id_item_head);
                holder.bottomView = convertView.findViewById(R.id.id_item_bottom);
                getPresenter().addSubPresenter(holder.avatarView.getPresenter());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.avatarView.setCacheUser(new FriendCache(((Relation) items.get(position)).user_id, ((Relation) items.get(position)).name, ((Relation) items.get(position)).avatar));
            holder.nameView.setText(StringUtils.truncateBytes(((Relation) items.get(position)).name, 12, getResources().getString(R.string.one_char_with_three_dot), false));
            CampusHelper.applyVerifyName(holder.nameView, ((Relation) items.get(position)).user_id);
            String updateStr = ((Relation) items.get(position)).update;
            if (!TextUtils.isEmpty(updateStr)) {
                long time = Long.parseLong(updateStr);
                holder.timeView.setText(DateUtils2.formatRelativeTime(ActCampusSecretCrush.this, time));
            }

            holder.headView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.bottomView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }

        /**
         * Locked row: reads no item data, so Integer placeholders are enough. Its unlock button
         * calls the presenter's unlock(1), and a new listener is set each time the row is bound.
         */
        public View getLockView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ActCampusSecretCrush.this).inflate(R.layout.layout_secret_crush_lock, null);
                holder.headView = convertView.findViewById(R.id.id_item_head);
                holder.bottomView = convertView.findViewById(R.id.id_item_bottom);
                holder.unlockView = (TextView) convertView.findViewById(R.id.id_unlock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.headView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.bottomView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            holder.unlockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().unlock(1);
                }
            });
            return convertView;
        }
    }
}
