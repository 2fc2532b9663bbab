/*
 * Renders one activity's detail page for an ActivityDetailPresenter. The page has a header (logo,
 * avatar, time, sign-up count, title, address, description), up to six operation slots, and a
 * donate group. The presenter first calls removeById with a bitmask, which builds operateItemIds,
 * an ordered list of string resource ids. addActivity then adjusts that list from the activity's
 * spokesperson flag, draws it with refreshOperateItems, and relabels the support, reward, enroll
 * and donate controls from the activity's flags. A click on slot i sends operateItemIds.get(i)
 * back through onResult, and getColumnHeight maps a string id back to its slot for setItemExpanded
 * and setColumnSpan. The refresh button spins from showEmpty until showContent.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ActivityListView;
import com.teltano.loochadroid.campuscloud.presenter.GenericListView;
import com.teltano.loochadroid.campuscloud.view.ActivityWaterfallView;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter2;
import com.teltano.loochadroid.ui.controls.download.PageLogoImageView;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;

import java.util.ArrayList;
import java.util.List;

public class WaterFallYoung extends WaterFallBase<ActivityWaterfallView, GenericListView<List<WaterFallItem2>, ActivityWaterfallView>> implements ActivityWaterfallView {

    @Override
    protected GenericListView createPresenter() {
        return newPresenter();
    }

    private PageLogoImageView logoImage;
    private View operateGroup;
    private ImageView operateButton;
    private ProgressBar operateProgress;
    private TextView operateText;
    private UserAvatarView avatarView;
    private TextView nameText;
    private TextView timeText;
    private TextView signUpText;
    private View detailLine;
    private TextView titleText;
    private TextView addressText;
    private TextView detailText;
    private View operateLine;
    /**
     * The three slot arrays are parallel: index i of each holds the group, icon and label of slot
     * i, which displays operateItemIds element i.
     */
    private View[] operateItemGroups;
    private ImageView[] operateItemImages;
    private TextView[] operateItemTexts;
    private TextView showButton;
    private ImageView refreshButton;

    /**
     * Set from bit 0x100 in removeById. It controls whether the donate group is shown and whether
     * addActivity sets the donate labels.
     */
    private boolean donateEnabled = false;
    /**
     * Holds string resource ids in display order. Each id is both a slot's label and the value
     * passed to onResult when that slot is clicked.
     */
    private List<Integer> operateItemIds;

    private Animation rotateAnimation;
    /**
     * Set to true when removeById sees bit 8. No method here resets it, so the sign-up text stays
     * enabled for later activities.
     */
    private boolean enrollFlag = false;

    public WaterFallYoung(Context context) {
        super(context);
    }

    public WaterFallYoung(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallYoung(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_waterfall_young;
    }

    @Override
    protected void showEmpty2() {
        logoImage = (PageLogoImageView) findViewById(R.id.id_logo);
        operateGroup = findViewById(R.id.id_operate_group);
        operateButton = (ImageView) findViewById(R.id.id_operate);
        operateProgress = (ProgressBar) findViewById(R.id.id_operate_progress);
        operateText = (TextView) findViewById(R.id.id_operate_text);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        nameText = (TextView) findViewById(R.id.id_name);
        timeText = (TextView) findViewById(R.id.id_time);
        signUpText = (TextView) findViewById(R.id.id_sign_up);
        detailLine = findViewById(R.id.id_detail_line);
        titleText = (TextView) findViewById(R.id.id_title);
        addressText = (TextView) findViewById(R.id.id_address);
        detailText = (TextView) findViewById(R.id.id_detail);
        operateLine = findViewById(R.id.id_operate_line);
        operateItemGroups = new View[6];
        operateItemGroups[0] = findViewById(R.id.id_operate_item_group_1);
        operateItemGroups[1] = findViewById(R.id.id_operate_item_group_2);
        operateItemGroups[2] = findViewById(R.id.id_operate_item_group_3);
        operateItemGroups[3] = findViewById(R.id.id_operate_item_group_4);
        operateItemGroups[4] = findViewById(R.id.id_operate_item_group_5);
        operateItemGroups[5] = findViewById(R.id.id_operate_item_group_6);
        operateItemImages = new ImageView[6];
        operateItemImages[0] = (ImageView) findViewById(R.id.id_operate_item_img_1);
        operateItemImages[1] = (ImageView) findViewById(R.id.id_operate_item_img_2);
        operateItemImages[2] = (ImageView) findViewById(R.id.id_operate_item_img_3);
        operateItemImages[3] = (ImageView) findViewById(R.id.id_operate_item_img_4);
        operateItemImages[4] = (ImageView) findViewById(R.id.id_operate_item_img_5);
        operateItemImages[5] = (ImageView) findViewById(R.id.id_operate_item_img_6);
        operateItemTexts = new TextView[6];
        operateItemTexts[0] = (TextView) findViewById(R.id.id_operate_item_txt_1);
        operateItemTexts[1] = (TextView) findViewById(R.id.id_operate_item_txt_2);
        operateItemTexts[2] = (TextView) findViewById(R.id.id_operate_item_txt_3);
        operateItemTexts[3] = (TextView) findViewById(R.id.id_operate_item_txt_4);
        operateItemTexts[4] = (TextView) findViewById(R.id.id_operate_item_txt_5);
        operateItemTexts[5] = (TextView) findViewById(R.id.id_operate_item_txt_6);
        showButton = (TextView) findViewById(R.id.id_show);
        refreshButton = (ImageView) findViewById(R.id.id_refresh);
        // The avatar is made inert here, with no click listener and not clickable.
        avatarView.setClickable(false);
        avatarView.setOnClickListener(null);
        // The donate button, the six slot icons, the show button and the refresh button all share
        // onClick, which tells them apart by view id.
        operateButton.setOnClickListener(this);
        operateItemImages[0].setOnClickListener(this);
        operateItemImages[1].setOnClickListener(this);
        operateItemImages[2].setOnClickListener(this);
        operateItemImages[3].setOnClickListener(this);
        operateItemImages[4].setOnClickListener(this);
        operateItemImages[5].setOnClickListener(this);
        showButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Override
    protected WaterFallAdapter2 getWaterFallAdapter() {
        WaterFallAdapter2 adapter = new WaterFallAdapter2(getContext(), gridView, null);
        // The column count of -1 and the item offset of 0 are handed to the adapter unchanged.
        adapter.setColumnCount2(-1);
        adapter.setItemOffset(0);
        return adapter;
    }

    protected ActivityListView<ActivityWaterfallView> newPresenter() {
        return new com.teltano.loochadroid.campuscloud.presenter2.ActivityDetailPresenter();
    }

    @Override
    public synchronized void showEmpty() {
        // clearAnimation runs first so that repeated calls restart the spin instead of leaving an
        // old run attached.
        super.showEmpty();
        refreshButton.clearAnimation();
        if (rotateAnimation == null) {
            // The animation is built once: a full turn about the view's centre, at constant speed,
            // 1000 ms per turn, restarting forever until showContent clears it.
            rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1 * 1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
        }
        refreshButton.startAnimation(rotateAnimation);
    }

    @Override
    public void showContent() {
        super.showContent();
        refreshButton.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_operate) {
            ((ActivityListView) getPresenter()).registerRefreshReceiver();
        } else if (v.getId() == R.id.id_operate_item_img_1) {
            ((ActivityListView) getPresenter()).onResult(operateItemIds.get(0));
        } else if (v.getId() == R.id.id_operate_item_img_2) {
            ((ActivityListView) getPresenter()).onResult(operateItemIds.get(1));
        } else if (v.getId() == R.id.id_operate_item_img_3) {
            ((ActivityListView) getPresenter()).onResult(operateItemIds.get(2));
        } else if (v.getId() == R.id.id_operate_item_img_4) {
            ((ActivityListView) getPresenter()).onResult(operateItemIds.get(3));
        } else if (v.getId() == R.id.id_operate_item_img_5) {
            ((ActivityListView) getPresenter()).onResult(operateItemIds.get(4));
        } else if (v.getId() == R.id.id_operate_item_img_6) {
            ((ActivityListView) getPresenter()).onResult(operateItemIds.get(5));
        } else if (v.getId() == R.id.id_show) {
            ((ActivityListView) getPresenter()).onShareClick();
        } else if (v.getId() == R.id.id_refresh) {
            ((ActivityListView) getPresenter()).refreshData();
        } else {
            // Any other id falls through to the base class handler.
            super.onClick(v);
        }
    }

    @Override
    public void removeById(long operation) {
        if (operateItemIds == null) {
            operateItemIds = new ArrayList<>();
        } else {
            operateItemIds.clear();
        }
        if ((operation & 1L) != 0) {
            operateItemIds.add(R.string.str_campus_young_detail);
        }
        if ((operation & 0x80000L) != 0) {
            operateItemIds.add(R.string.young_grab_start_game);
        }
        if ((operation & 0x100000L) != 0) {
            operateItemIds.add(R.string.young_grab_beauty);
        }
        if ((operation & 4L) != 0) {
            operateItemIds.add(R.string.str_campus_young_comment);
        }
        // Bit 0x80 takes precedence over 0x10, so at most one support entry is added.
        if ((operation & 0x80L) != 0) {
            operateItemIds.add(R.string.str_campus_young_support_reward);
        } else if ((operation & 0x10L) != 0) {
            operateItemIds.add(R.string.str_campus_young_support);
        }
        // Bits 8 and 0x8000 both add the enroll entry, but only bit 8 sets enrollFlag and so shows
        // the sign-up count.
        if ((operation & 8L) != 0) {
            operateItemIds.add(R.string.str_campus_young_enroll);
            enrollFlag = true;
        } else if ((operation & 0x8000L) != 0) {
            operateItemIds.add(R.string.str_campus_young_enroll);
        }
        if ((operation & 0x40L) != 0) {
            operateItemIds.add(R.string.str_campus_young_list);
        }
        if ((operation & 0x10000L) != 0) {
            operateItemIds.add(R.string.str_campus_young_player);
        }
        if ((operation & 2L) != 0) {
            operateItemIds.add(R.string.str_campus_young_result);
        }
        if ((operation & 0x400L) != 0) {
            operateItemIds.add(R.string.young_live_video);
        }
        // Bit 0x2000 adds the same result id as bit 2, so a mask with both bits lists it twice.
        if ((operation & 0x2000L) != 0) {
            operateItemIds.add(R.string.str_campus_young_result);
        }
        if ((operation & 0x40000L) != 0) {
            operateItemIds.add(R.string.young_grab_ticket);
        }
        donateEnabled = (operation & 0x100L) != 0;
        if (donateEnabled) {
            operateGroup.setVisibility(View.VISIBLE);
        } else {
            operateGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void addActivity(ActivityInfo activity) {
        if (activity != null) {

            if (!TextUtils.isEmpty(activity.page_logo)) {
                logoImage.loadImage(activity.page_logo);
                logoImage.setVisibility(View.VISIBLE);
            } else {
                logoImage.setVisibility(View.GONE);
            }

            //根据活动详情中的分组动态设置美女推荐或者代言人招募。
            //获取当前动态的操作列表的位置。
            int index = operateItemIds.indexOf(R.string.young_grab_beauty)+1;

            // The spokesperson entry is adjusted only when realtimeInfo exists, the presenter
            // reports beauty enabled and show_message_flag is non-empty.
            if (activity.realtimeInfo!=null && ((ActivityListView) getPresenter()).isBeautyEnabled() && index > -1 && !TextUtils.isEmpty(activity.realtimeInfo.show_message_flag)) {
                // resId is an Integer, so the remove call below uses List.remove(Object) and drops
                // the first matching id rather than removing by position.
                Integer resId = R.string.young_spokesperson_apply;
                if (operateItemIds.contains(resId)) {
                    operateItemIds.add(resId);
                }
                // Flag "0" removes the apply entry, and "2", "3" and "4" add the checking, add and
                // mine entries. Any other value adds the apply entry.
                if (String.valueOf(0).equals(activity.realtimeInfo.show_message_flag)) {
                    operateItemIds.remove(resId);
                } else if (String.valueOf(2).equals(activity.realtimeInfo.show_message_flag)) {
                    resId = R.string.young_spokesperson_checking;
                    operateItemIds.add(resId);
                } else if (String.valueOf(3).equals(activity.realtimeInfo.show_message_flag))
                {
                    resId = R.string.young_spokesperson_apply_add;
                    operateItemIds.add(resId);
                } else if (String.valueOf(4).equals(activity.realtimeInfo.show_message_flag))
                {
                    resId = R.string.young_spokesperson_apply_mine;
                    operateItemIds.add(resId);
                } else {
                    resId = R.string.young_spokesperson_apply;
                    operateItemIds.add(resId);
                }
            }
            // Only the first six ids get slots. Any ids added past that point are kept in the list
            // but not drawn.
            refreshOperateItems();
            //报名人数。
            if (enrollFlag) {
                // The count text is set only when user_sum is non-empty; otherwise the view keeps
                // whatever text it already had.
                signUpText.setVisibility(View.VISIBLE);
                if(activity.realtimeInfo!=null && !TextUtils.isEmpty(activity.realtimeInfo.user_sum)){
                    signUpText.setText(formatText(R.string.str_campus_activities_proposer, activity.realtimeInfo.user_sum));
                }
            } else {
                signUpText.setVisibility(View.GONE);
            }
            try {
                // A null or non-numeric start_time makes parseLong throw NumberFormatException.
                // The time view is then made INVISIBLE, so it keeps its space in the layout.
                Long timeSel = Long.parseLong(activity.start_time);
                timeText.setText(DateUtils2.formatWithPattern(timeSel, "MM月dd日开始"));
            } catch (NumberFormatException e) {
                timeText.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(activity.name)) {
                titleText.setText(activity.name);
            } else {
                titleText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(activity.address)) {
                addressText.setText(formatText(R.string.str_campus_young_activity_address_pre, activity.address));
            } else {
                addressText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(activity.description)) {
                detailText.setText(formatText(R.string.str_campus_young_activity_detail_pre, activity.description));
            } else {
                detailText.setVisibility(View.GONE);
            }

            //是否支持
            index = operateItemIds.indexOf(R.string.str_campus_young_support);
            // Both support variants set the same praise_flag-driven labels. When the flag is
            // "true", the presenter is also marked as praised.
            if (index > -1) {
                if (activity.realtimeInfo!=null && !TextUtils.isEmpty(activity.realtimeInfo.praise_flag)) {
                    if ("true".equals(activity.realtimeInfo.praise_flag)) {
                        ((ActivityListView) getPresenter()).setPraised(true);
                        operateItemTexts[index].setText(R.string.young_has_favor);
                    } else {
                        operateItemTexts[index].setText(R.string.str_campus_young_support);
                    }
                } else {
                    operateItemTexts[index].setText(R.string.str_campus_young_support);
                }
            }

            index = operateItemIds.indexOf(R.string.str_campus_young_support_reward);
            if (index > -1) {
                if (activity.realtimeInfo!=null && !TextUtils.isEmpty(activity.realtimeInfo.praise_flag)) {
                    if ("true".equals(activity.realtimeInfo.praise_flag)) {
                        ((ActivityListView) getPresenter()).setPraised(true);
                        operateItemTexts[index].setText(R.string.young_has_favor_reward);
                    } else {
                        operateItemTexts[index].setText(R.string.str_campus_young_support_reward);
                    }
                } else {
                    operateItemTexts[index].setText(R.string.str_campus_young_support_reward);
                }
            }

            // String.valueOf(boolean) yields "true" or "false". For example, enroll_flag "false"
            // with realtimeInfo.enter_flag "true" gives "true".
            String enrollString = String.valueOf(String.valueOf(true).equals(activity.enroll_flag) || (activity.realtimeInfo != null && String.valueOf(true).equals(activity.realtimeInfo.enter_flag)) || String.valueOf(true).equals(activity.play_flag));

            index = operateItemIds.indexOf(R.string.str_campus_young_enroll);
            if (index > -1) {
                // For player-type presenters, an enrolled state shows the delete-proposer label;
                // otherwise it shows the already-enrolled label. Both branches also set the
                // presenter's enrolled state.
                if (((ActivityListView) getPresenter()).isPlayerType()) {
                    if (!TextUtils.isEmpty(enrollString) && "true".equals(enrollString)) {
                        ((ActivityListView) getPresenter()).setEnrolled(true);
                        operateItemTexts[index].setText(R.string.str_campus_activities_proposer_delete);
                    } else {
                        ((ActivityListView) getPresenter()).setEnrolled(false);
                        operateItemTexts[index].setText(R.string.str_campus_young_enroll);
                    }
                } else {
                    if (!TextUtils.isEmpty(enrollString) && "true".equals(enrollString)) {
                        ((ActivityListView) getPresenter()).setEnrolled(true);
                        operateItemTexts[index].setText(R.string.str_campus_young_enroll_already);
                    } else {
                        ((ActivityListView) getPresenter()).setEnrolled(false);
                        operateItemTexts[index].setText(R.string.str_campus_young_enroll);
                    }
                }
            }

            if (donateEnabled) {
                // The done look needs realtimeInfo.donation_flag "true". Otherwise only the label
                // is reset, and the button background is left as it was.
                if (activity.realtimeInfo!=null && !TextUtils.isEmpty(enrollString) && "true".equals(activity.realtimeInfo.donation_flag)) {
                    operateButton.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
                    operateText.setText(R.string.str_campus_young_donate_done);
                } else {
                    operateText.setText(R.string.str_campus_young_donate);
                }
            }

            // Player-type presenters hide the author, time, sign-up and divider views. Title,
            // address and description are hidden only in that case; otherwise they stay as set
            // above.
            int visibility = ((ActivityListView) getPresenter()).isPlayerType() ? View.GONE : View.VISIBLE;
            avatarView.setVisibility(visibility);
            nameText.setVisibility(visibility);
            timeText.setVisibility(visibility);
            signUpText.setVisibility(visibility);
            detailLine.setVisibility(visibility);
            if (visibility == View.GONE) {
                titleText.setVisibility(visibility);
                addressText.setVisibility(visibility);
                detailText.setVisibility(visibility);
            }
            operateLine.setVisibility(visibility);
        }
    }

    private void refreshOperateItems() {
        // The first pass hides every group and icon. The second pass turns on the first min(list
        // size, 6) slots. For example, a four-id list shows slots 0–3 and leaves slots 4 and 5
        // GONE. An id missing from the switch keeps resId 0.
        for (int i = 0; i < operateItemGroups.length; i++) {
            operateItemGroups[i].setVisibility(View.GONE);
            operateItemImages[i].setVisibility(View.GONE);
            operateItemImages[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < operateItemIds.size() && i < operateItemImages.length; i++) {
            int id = operateItemIds.get(i);
            int resId = 0;
            switch (id) {
                case R.string.str_campus_young_detail:
                    resId = R.drawable.ic_campus_young_operate_detail;
                    break;
                case R.string.young_grab_start_game:
                case R.string.str_campus_young_enroll:
                case R.string.young_spokesperson_apply:
                case R.string.young_spokesperson_checking:
                case R.string.young_spokesperson_apply_add:
                case R.string.young_spokesperson_apply_mine:
                    resId = R.drawable.ic_campus_young_operate_join;
                    break;
                case R.string.young_grab_beauty:
                case R.string.str_campus_young_player:
                case R.string.str_campus_young_list:
                    resId = R.drawable.ic_campus_young_operate_player;
                    break;
                case R.string.str_campus_young_comment:
                    resId = R.drawable.ic_campus_young_operate_comment;
                    break;
                case R.string.str_campus_young_support_reward:
                case R.string.young_grab_ticket:
                    resId = R.drawable.ic_campus_young_operate_reward;
                    break;
                case R.string.str_campus_young_result:
                    resId = R.drawable.ic_campus_young_operate_result;
                    break;
                case R.string.str_campus_young_support:
                    resId = R.drawable.ic_campus_young_operate_support;
                    break;
                case R.string.young_live_video:
                    resId = R.drawable.ic_campus_young_operate_video;
                    break;
            }
            operateItemImages[i].setImageResource(resId);
            operateItemTexts[i].setText(id);
            operateItemGroups[i].setVisibility(View.VISIBLE);
            operateItemImages[i].setVisibility(View.VISIBLE);
            operateItemTexts[i].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getColumnHeight(int id) {
        int index = operateItemIds.indexOf(id);
        return index < operateItemImages.length ? index : -1;
    }

    @Override
    public void setItemExpanded(int index, boolean isExpand) {
        index = getColumnHeight(index);
        if (index > -1) {
            operateItemImages[index].setEnabled(isExpand);
        }
    }

    @Override
    public void setColumnSpan(int id, int tipResId) {
        int index = getColumnHeight(id);
        if (index > -1) {
            operateItemTexts[index].setText(tipResId);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        operateButton.setEnabled(isRefreshing);
        operateProgress.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void clearItems() {
        operateButton.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
        operateText.setText(R.string.str_campus_young_donate_done);
    }

    private String formatText(int strResId, Object... formatArgs) {
        // Looks up the string resource and fills its format placeholders from formatArgs in order.
        return getContext().getString(strResId, formatArgs);
    }

    @Override
    public String getLastItemId() {
        return null;
    }
}
