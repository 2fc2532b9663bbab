/*
 * A pull-to-refresh list screen. Its headers are an ad pager and a head view, and it fills them
 * from presenter callbacks. createPullToRefreshView installs TelecomPwdAdvertPresenter, inflates
 * both headers and picks the list adapter from the server setting chinaTelecomPswBottomAdShow.
 * showAdvertises, showPwdAdverts and showPics then fill the ad pager, the nested advert list and
 * the picture rows. Status callbacks go through switchContent, which swaps one of three status
 * views into the head view's id_content area and makes that view's presenter the only
 * sub-presenter. The loading state can open a single reused dialog, and every dialog action ends
 * in a presenter refresh.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AdView;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordExperienceOnlineView;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordNormalView;
import com.teltano.loochadroid.campuscloud.appui.view.GetTelecomPasswordOneKeyOnlineView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.ProfilePresenter;
import com.teltano.loochadroid.campuscloud.presenter2.TelecomPwdAdvertPresenter;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView;
import com.teltano.loochadroid.campuscloud.view.TipView;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.TelecomPicInfo;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.ExpandableHeightListView;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.LifecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取电信密码
 */
public class ActGetTelecomPassword extends AbsListActivity<ProfilePresenter<AdvertiseView>, ListView> implements View.OnClickListener, AdvertiseView, AdvertiseView.AdvertiseListener {

    /**
     * Created lazily by showWifiDialog and reused for every later call; onDestroy dismisses it if
     * it is showing.
     */
    CustomDialog dialog;
    private PicAdapter picAdapter;
    private AdView adView;
    private View headView;
    private AdvertAdapter advertAdapter;
    /**
     * The status view now inside id_content. switchContent compares it by identity with the three
     * view fields to decide whether to rebuild, and isLoaded and setLoading branch on it.
     */
    private LifecycleView currentView;
    private GetTelecomPasswordNormalView normalView;
    private GetTelecomPasswordOneKeyOnlineView oneKeyView;
    private GetTelecomPasswordExperienceOnlineView experienceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFooterEnabled(false);
        setTitleResId(R.string.str_chinacn_wifi);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only when SDK_INT is below 14 does this set the application-wide isForeground flag;
        // newer platform levels leave it untouched here.
        if (Build.VERSION.SDK_INT < 14)
            CampusApplication.getInstance().isForeground = true;
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    /**
     * Builds the nested advert list inside the head view and keeps its adapter in advertAdapter.
     * This must run before showPwdAdverts, which dereferences advertAdapter.
     */
    private void setupHeadList(View view) {
        ExpandableHeightListView headList = (ExpandableHeightListView) view.findViewById(R.id.id_china_telecom_passwd_head_list);
        headList.setExpanded(true);
        headList.setSelector(R.drawable.transparent);
        advertAdapter = new AdvertAdapter();
        headList.setAdapter(advertAdapter);
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        // The presenter is installed before any header or adapter is built, so it exists when the
        // list is first populated.
        setPresenter(new TelecomPwdAdvertPresenter());
        PullToRefreshBase<ListView> pullRefresherView = (PullToRefreshListView) findViewById(R.id.id_china_telecom_passwd_list);
        View adViewLayout = LayoutInflater.from(this).inflate(R.layout.layout_china_telecom_password_adview, null);
        adView = (AdView) adViewLayout.findViewById(R.id.id_ad_view);
        adView.setPagerNumberVisible(true);
        adView.setScale(0.375f);
        picAdapter = new PicAdapter();
        // Header order is fixed: the ad pager comes first, then the head view returned by
        // isLoggedIn.
        pullRefresherView.getRefreshableView().setPadding(0, 0, 0, 0);
        pullRefresherView.getRefreshableView().addHeaderView(adViewLayout);
        pullRefresherView.getRefreshableView().addHeaderView(isLoggedIn());
        // A setting of 1 attaches picAdapter and 0 sets a null adapter. Any other value takes
        // neither branch, so this method attaches no adapter.
        if (ServerSetting.getServerSetting().chinaTelecomPswBottomAdShow == 1) {
            pullRefresherView.getRefreshableView().setAdapter(picAdapter);
        } else if (ServerSetting.getServerSetting().chinaTelecomPswBottomAdShow == 0) {
            pullRefresherView.getRefreshableView().setAdapter(null);
        }
        pullRefresherView.getRefreshableView().setSelector(R.drawable.transparent);
        return pullRefresherView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_china_telecom_passwd;
    }

    /**
     * Inflates the head view and stores it in headView, which showPwdAdverts, showPics and
     * switchContent all read later. The professional-advice section starts visible or gone
     * according to the same setting that chose the list adapter.
     */
    private View isLoggedIn() {
        headView = LayoutInflater.from(this).inflate(R.layout.layout_china_telecom_password_head, null);
        setupHeadList(headView);
        if (ServerSetting.getServerSetting().chinaTelecomPswBottomAdShow == 1) {
            headView.findViewById(R.id.id_professional_advice).setVisibility(View.VISIBLE);
        } else if (ServerSetting.getServerSetting().chinaTelecomPswBottomAdShow == 0) {
            headView.findViewById(R.id.id_professional_advice).setVisibility(View.GONE);
        }
        return headView;
    }

    @Override
    public void showAdvertises(List<Advertise> adverts) {
        // A null or empty list is ignored, so the pager keeps whatever ads it already shows.
        if (adverts != null && !adverts.isEmpty()) {
            if (adView != null)
                adView.setAdList(adverts);
        }
    }

    @Override
    public void showPwdAdverts(List<TelecomPwdAdvertInfo> adverts) {
        ExpandableHeightListView headList = (ExpandableHeightListView) headView.findViewById(R.id.id_china_telecom_passwd_head_list);
        advertAdapter.setAdverts(adverts);
        if (adverts != null && !adverts.isEmpty()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headList.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.id_textview_comment);
            headList.setLayoutParams(lp);
            headView.findViewById(R.id.id_textview_comment).setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headList.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.id_content);
            headList.setLayoutParams(lp);
            headView.findViewById(R.id.id_textview_comment).setVisibility(View.GONE);
        }
    }

    @Override
    public void showPics(List<List<TelecomPicInfo>> pics) {
        // The advice section is shown only when rows arrive and picAdapter exists. For example,
        // three rows go to the adapter and make the section visible, while zero rows hide it.
        // Non-empty rows with a null picAdapter change nothing.
        if (picAdapter != null && pics.size() > 0) {
            picAdapter.setPics(pics);
            headView.findViewById(R.id.id_professional_advice).setVisibility(View.VISIBLE);
        } else if (pics.size() <= 0) {
            headView.findViewById(R.id.id_professional_advice).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStatusChanged(int action, Map<String, Object> params) {
        // Passing false means a request for the view already on screen is ignored instead of
        // rebuilding it.
        switchContent(action, params, false);
    }

    /**
     * Action 1 selects the normal view, a negative action or 2 selects the one-key view, and 4
     * selects the experience view. A view is rebuilt when nothing is current, a different view is
     * current, or forceJumpContent is true; otherwise the method returns with no change. For
     * example, action -3 while oneKeyView is current and force is false returns immediately.
     */
    public void switchContent(int action, Map<String, Object> params, boolean forceJumpContent) {
        BaseLayout temp = null;
        BasePresenter presenter = null;
        if (action == 1) {
            if (currentView == null
                    || (currentView != normalView) || forceJumpContent) {
                normalView = new GetTelecomPasswordNormalView(this);
                // The intent extra is read again on every rebuild, so each new normal view gets
                // the same QR-scanner flag.
                boolean fromQRCodeScanner = getIntent().getBooleanExtra("from_qrcode_scanner", false);
                normalView.setIsJumpFromQRCodeScanner(fromQRCodeScanner);
                normalView.setReplaceContentListener(this);
                // The one-key flag is applied only when params carries the key, and its value is
                // cast to Boolean.
                if (params != null && params.get("from_one_key_online") != null) {
                    boolean fromOneKeyOnline = (Boolean) params.get("from_one_key_online");
                    normalView.setIsJumpFromOneKeyOnline(fromOneKeyOnline);
                }
                // Runs before currentView is reassigned, so the teardown reaches the outgoing view
                // and not the new one.
                onScrollEnd();
                currentView = normalView;
                temp = normalView;
                presenter = normalView.getPresenter();
            } else
                return;
        } else if (action < 0 || action == 2) {
            if (currentView == null
                    || (currentView != oneKeyView) || forceJumpContent) {
                oneKeyView = new GetTelecomPasswordOneKeyOnlineView(this);
                oneKeyView.setReplaceContentListener(this);
                oneKeyView.setReplaceContentListener(this);
                onScrollEnd();
                currentView = oneKeyView;
                temp = oneKeyView;
                presenter = oneKeyView.getPresenter();
            } else
                return;
        } else if (action == 4) {
            if (currentView == null
                    || (currentView != experienceView) || forceJumpContent) {
                experienceView = new GetTelecomPasswordExperienceOnlineView(this);
                onScrollEnd();
                currentView = experienceView;
                temp = experienceView;
                presenter = experienceView.getPresenter();
            } else
                return;

        }
        // The content area is emptied before the new view is added at full width and height, so
        // exactly one status view sits in id_content.
        RelativeLayout.LayoutParams Lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) headView.findViewById(R.id.id_content)).removeAllViews();
        ((RelativeLayout) headView.findViewById(R.id.id_content)).addView(temp, Lp);
        // switch presenter
        getPresenter().clearPresenters();
        getPresenter().addSubPresenter(presenter);
        presenter.onStart();
        presenter.onResume();
    }

    /**
     * Drives the outgoing view's presenter through pause, stop and destroy in that order, then
     * calls the view's own pause, refreshView and onShow. It does nothing before the first view is
     * installed.
     */
    private void onScrollEnd() {
        if (currentView != null) {
            currentView.getPresenter().onPause();
            currentView.getPresenter().onStop();
            currentView.getPresenter().onDestroy();
            currentView.pause();
            currentView.refreshView();
            currentView.onShow();
        }
    }

    @Override
    public void showStatus(int action, Map<String, Object> params) {
        // Uses the same path as onStatusChanged, so forceJumpContent is false here too.
        onStatusChanged(action, params);
    }

    @Override
    public boolean isLoaded() {
        // Returns false for the normal view and defers to beginLeftSwitch for a TipView. It
        // returns true when no view is installed or the current view is neither of these.
        if (currentView != null) {
            if (currentView == normalView)
                return false;
            else if (currentView instanceof TipView)
                return ((TipView) currentView).beginLeftSwitch();
        }
        return true;
    }

    @Override
    public void setLoading(boolean loading) {
        // Only two cases open the dialog: the normal view while loading gets the variant with
        // isWifi true, and a TipView once loading stops gets the variant with isWifi false. Every
        // other combination does nothing.
        if (currentView != null) {
            if (currentView == normalView
                    && loading)
                showWifiDialog(true);
            else if (currentView instanceof TipView
                    && !loading)
                showWifiDialog(false);
        }
    }

    /**
     * One dialog instance is reused. If it is already showing, it is dismissed first so it can be
     * reconfigured. This method sets content and buttons and then shows the dialog.
     */
    public void showWifiDialog(boolean isWifi) {
        if (dialog == null)
            dialog = new CustomDialog.Builder(this).setTitleRes(R.string.alert_title).create();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The true variant offers cancel and OK, and only OK refreshes. The false variant has a
        // single OK, cannot be cancelled by back or an outside touch, and refreshes when it is
        // dismissed.
        if (isWifi) {
            dialog.setContentTextResource(R.string.str_wifi_chinanet_wifi);
            dialog.setNegativeButton(getString(R.string.cancel), null);
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPresenter().refresh();
                }
            });
        } else {
            dialog.setContentTextResource(R.string.str_wifi_not_chinanet_wifi);
            dialog.setPositiveButton(getString(R.string.ok), null);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getPresenter().refresh();
                }
            });
        }
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity that owns it.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The ad pager's clickability follows the refreshing flag passed in.
        adView.setClickable(isRefreshing);
    }

    @Override
    public void onRetry() {
        getPresenter().refresh();
    }

    /**
     * Caches the child views of one advert row; it is stored as the row's tag so recycled rows
     * skip findViewById.
     */
    public class AdvertViewHolder {
        UserAvatarView avatar;
        TextView title;
        TextView category;
        Button button;
        View divider;
    }

    /**
     * Each row is a list of pictures. A row whose first entry has broadwise "true" uses the
     * full-width layout with one picture. Any other row uses the half layout with up to two
     * pictures side by side.
     */
    public class PicAdapter extends BaseAdapter {
        private final int typeFull = 0;
        private final int typeHalf = 1;
        private List<List<TelecomPicInfo>> pics = new ArrayList<List<TelecomPicInfo>>();

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first entry decides the type, so every row must hold at least one picture.
            // TextUtils.equals handles null, so a missing broadwise gives typeHalf.
            return TextUtils.equals(pics.get(position).get(0).broadwise, "true") ? typeFull : typeHalf;
        }

        @Override
        public int getViewTypeCount() {
            // Declaring two types makes ListView recycle each layout separately. getFullView and
            // getHalfView rely on this when they cast the tag of convertView.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            switch (getItemViewType(position)) {
                // The fields are final int with constant initializers, which lets them serve as
                // case labels.
                case typeFull:
                    view = getFullView(position, convertView, parent);
                    break;
                case typeHalf:
                    view = getHalfView(position, convertView, parent);
                    break;
            }
            return view;
        }

        public class PicViewHolder {
            public LoadableBigImageView picture;
            public LoadableBigImageView picture2;
            public ImageView divider;
        }

        public View getFullView(final int position, View convertView, ViewGroup parent) {
            PicViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ActGetTelecomPassword.this).inflate(R.layout.layout_china_telecom_flow_layout, null);
                holder = new PicViewHolder();
                holder.picture = (LoadableBigImageView) convertView.findViewById(R.id.id_picture);
                holder.divider = (ImageView) convertView.findViewById(R.id.divider_0);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            // Recycled rows may arrive with the divider hidden, so it is made visible first and
            // hidden only on the last row. With a count of 3, only position 2 hides it.
            holder.divider.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.VISIBLE);
            if (position >= getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            }
            holder.picture.loadImage(pics.get(position).get(0).pic);
            // The listener is attached again on every bind, so a recycled view opens the URL of
            // its current position.
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().setUrl(pics.get(position).get(0).url);
                }
            });
            return convertView;
        }

        public View getHalfView(final int position, View convertView, ViewGroup parent) {
            PicViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ActGetTelecomPassword.this).inflate(R.layout.layout_china_telecom_flow_half_layout, null);
                holder = new PicViewHolder();
                holder.picture = (LoadableBigImageView) convertView.findViewById(R.id.id_picture);
                holder.picture2 = (LoadableBigImageView) convertView.findViewById(R.id.id_picture2);
                holder.divider = (ImageView) convertView.findViewById(R.id.divider_0);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            holder.divider.setVisibility(View.VISIBLE);
            if (position >= getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            }
            // Both pictures are reset to visible for recycled rows. A one-item row then makes the
            // second picture INVISIBLE, not GONE, so the first picture keeps its half width.
            holder.picture2.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.VISIBLE);
            if (pics.get(position).size() > 1) {
                holder.picture.loadImage(pics.get(position).get(0).pic);
                holder.picture2.loadImage(pics.get(position).get(1).pic);
            } else {
                holder.picture.loadImage(pics.get(position).get(0).pic);
                holder.picture2.setVisibility(View.INVISIBLE);
            }
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().setUrl(pics.get(position).get(0).url);
                }
            });
            // This listener is attached even when the second picture is invisible, and an
            // invisible view receives no clicks.
            holder.picture2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().setUrl(pics.get(position).get(1).url);
                }
            });
            return convertView;
        }

        /**
         * The rows are copied into the adapter's own list, so later changes to the caller's list
         * do not reach the adapter.
         */
        public void setPics(List<List<TelecomPicInfo>> pics) {
            this.pics.clear();
            this.pics.addAll(pics);
            notifyDataSetChanged();
        }
    }

    /**
     * Backs the nested advert list in the head view, which showPwdAdverts fills.
     */
    private class AdvertAdapter extends BaseAdapter {

        private List<TelecomPwdAdvertInfo> adverts = new ArrayList<TelecomPwdAdvertInfo>();

        @Override
        public int getCount() {
            return adverts.size();
        }

        @Override
        public Object getItem(int position) {
            return adverts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AdvertViewHolder holder;
            if (convertView == null) {
                holder = new AdvertViewHolder();
                convertView = LayoutInflater.from(ActGetTelecomPassword.this).inflate(R.layout.layout_china_telecom_passwd_list_item, null);
                holder.avatar = UserAvatarView.findAvatar(convertView);
                holder.title = (TextView) convertView.findViewById(R.id.id_name);
                holder.category = (TextView) convertView.findViewById(R.id.id_category);
                holder.button = (Button) convertView.findViewById(R.id.id_get_password_content_tip);
                holder.divider = convertView.findViewById(R.id.id_divider);
                // Runs only when a row is inflated, so each created row view adds exactly one
                // avatar presenter, no matter how often the row is rebound.
                getPresenter().addSubPresenter(holder.avatar.getPresenter());
                convertView.setTag(holder);
            } else {
                holder = (AdvertViewHolder) convertView.getTag();
            }
            holder.divider.setVisibility(View.VISIBLE);
            // The divider follows the same reset-then-hide rule as the picture rows, so the last
            // advert shows no divider.
            if (position >= getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            }
            holder.avatar.setAvatar(adverts.get(position).icon);
            holder.title.setText(adverts.get(position).title);
            holder.category.setText(adverts.get(position).desc);
            // Type 24 shows the action button and clears any row click. The button is
            // disabled-looking and inert when status is "true"; otherwise it calls setContent with
            // the jobId. Type 12 hides the button, and tapping the row opens the redirect URL
            // through setUrl.
            if (adverts.get(position).type == 24) {
                holder.button.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(null);
                if (!TextUtils.isEmpty(adverts.get(position).status) && TextUtils.equals(adverts.get(position).status, "true")) {
                    holder.button.setText(adverts.get(position).button);
                    holder.button.setBackgroundResource(R.drawable.bg_china_telecom_get_flow_unsel);
                    holder.button.setOnClickListener(null);
                } else {
                    holder.button.setText(adverts.get(position).button);
                    holder.button.setBackgroundResource(R.drawable.bg_china_telecom_get_flow);
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().setContent(adverts.get(position).jobId);
                        }
                    });
                }
            } else if (adverts.get(position).type == 12) {
                holder.button.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().setUrl(adverts.get(position).redirect);
                    }
                });
            }

            return convertView;
        }

        /**
         * The caller's list is copied into the adapter's own list, and the list view is notified
         * to redraw.
         */
        public void setAdverts(List<TelecomPwdAdvertInfo> adverts) {
            this.adverts.clear();
            this.adverts.addAll(adverts);
            notifyDataSetChanged();
        }
    }


}
