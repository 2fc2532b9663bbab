/*
 * Runs a two-tab title bar whose RollTitleItem children, tab1 and tab2, take the roles currentItem
 * and otherItem. Static transforms keep the current tab at full size and opacity with its menu
 * enabled. They keep the other tab scaled to 0.845 at 0.8 alpha, with its subtitle and indicator
 * collapsed and its menu disabled. Scroll callbacks (onItemScroll, handleScroll) swap the two
 * roles once progress reaches 1, then reapply the transforms. While the animating flag is set,
 * moves, menu selection and title clicks are refused. Selection requests go out through
 * OnRollTitleItemClickListener, which must be set before items are selected.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.GestureDirection;

import java.util.ArrayList;
import java.util.List;

public class RollTitle extends LinearLayout implements InfiniteTabSwitchView.MoveAllowListener, TitleMenu.TitleMenuListener {
    /**
     * Holds tab1 at index 0 and tab2 at index 1 for the view's whole life. Swaps change only
     * currentItem and otherItem, so the indexes callers pass always name the same tab.
     */
    private List<RollTitleItem> items;
    private RollTitleItem currentItem;
    private RollTitleItem otherItem;

    private OnRollTitleItemClickListener itemClickListener;
    private LinearLayout.LayoutParams leftParams;
    private LinearLayout.LayoutParams rightParams;
    private Animation.AnimationListener animationListener;
    /**
     * Marks a pending swap. It is set when scroll progress reaches 1 or an animation starts, and
     * cleared once the swap is done.
     */
    private boolean animating = false;
    /**
     * Holds the last progress passed to handleScroll. A value of 0 means no scroll is under way.
     */
    private float scrollProgress = 0f;
    private Handler handler;


    public RollTitle(Context context) {
        super(context);
        init();
    }

    public RollTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_roll_title, this);

        currentItem = (RollTitleItem) findViewById(R.id.tab1);
        otherItem = (RollTitleItem) findViewById(R.id.tab2);
        currentItem.menu.setTitleMenuOnItemClickListener(this);
        otherItem.menu.setTitleMenuOnItemClickListener(this);
        // tab2 starts as the other tab, so its menu starts disabled.
        otherItem.menu.setDisableItems(true);
        items = new ArrayList<>();
        items.add(currentItem);
        items.add(otherItem);
        leftParams = (LinearLayout.LayoutParams) currentItem.getLayoutParams();
        rightParams = (LinearLayout.LayoutParams) otherItem.getLayoutParams();
        handler = new Handler();

        // Until this runs, or updateItemText runs earlier, neither tab has its transforms applied,
        // and both show at full size.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLeftAnimations();
                updateRightAnimations();
            }
        }, 1500);

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checks the condition again inside the posted task, because a scroll callback may
                // already have swapped and reset the state before the task runs.
                if (animating && scrollProgress >= fullProgress) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animating && scrollProgress >= fullProgress) {
                                swapItems(false);
                                animating = false;
                                scrollProgress = 0f;
                            }
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }


    public void updateItemContent(int index, int id, CharSequence originalTitle, CharSequence title, CharSequence subTitle, int countNormal, int countSelected) {
        // The index must be 0 or 1. The list always holds both tabs, so any other index throws
        // from get before the null check is reached.
        if (null != items.get(index)) {
            items.get(index).menu.addItemWithSubTitle(id, originalTitle, title, subTitle, countNormal, countSelected);
        }
    }

    public void updateItemText(int index, CharSequence title, CharSequence subTitle) {
        if (null != items.get(index)) {
            items.get(index).menu.setTitleWithSubTitle(title, subTitle);
            // A new subtitle can change whether the other tab's title gets its 7 dp offset, so
            // both transform sets are rebuilt.
            updateLeftAnimations();
            updateRightAnimations();
        }
    }

    public void resetItem(int index) {
        if (null != items.get(index)) {
            items.get(index).updateVisibility(false);
            items.get(index).menu.clearItems();
        }
    }

    public void notifyItemSelected(int index) {
        // Forwards only when a swap is not pending and the index names the non-current tab. The
        // listener must be set, because it is called without a null check.
        if (null != items.get(index) && !animating && items.get(index) != currentItem) {
            itemClickListener.onItemSelected(index);
        }
    }

    /**
     * When the index names the non-current tab, a finished gesture feeds its progress to
     * handleScroll, and an unfinished one swaps the roles with menu states reset. When it names
     * the current tab, something happens only if a swap is pending. That swap is completed first,
     * then the same finished or unfinished handling follows.
     */
    public void onItemScroll(int index, GestureDirection direction, boolean isDone, float progress) {
        if (null == items.get(index)) {
            //DO NOTHING
        } else if (items.get(index) != currentItem) {
            if (isDone) {
                handleScroll(direction, 0, progress);
            } else {
                swapItems(false);
            }
        } else {
            if (animating) {
                swapItems(true);
                animating = false;
                scrollProgress = 0f;
                if (isDone) {
                    handleScroll(direction, 0, progress);
                } else {
                    swapItems(false);
                }
            }
        }
    }

    public void setItemBadge(int index, int[] noticeTypes) {
        if (null != items.get(index)) {
            // Sets the new notice types while the item is unregistered, then registers it again
            // with MessageNoticeManager.
            MessageNoticeManager.getInstance().unregisterObserver(items.get(index));
            items.get(index).noticeTypes = noticeTypes;
            MessageNoticeManager.getInstance().registerObserver(items.get(index));
        }
    }

    @Override
    public boolean onMenuItemSelected(int position) {
        // Returns false when no listener is set or a swap is pending, which rejects the menu
        // selection.
        if (null != itemClickListener && !animating) {
            return itemClickListener.canSelectItem(position);
        } else {
            return false;
        }
    }

    @Override
    public void onTitleClick(View title) {
        if (null != itemClickListener && !animating) {
            // Only a tap on the other tab's menu button leads to a selection. The index comes from
            // the view id, which matches the fixed order of items.
            if (otherItem.menu.getMenuBtn() == title) {
                int index;
                if (otherItem.getId() == R.id.tab1) {
                    index = 0;
                } else {
                    index = 1;
                }
                itemClickListener.onItemSelected(index);
            }
        }
    }

    public void handleScroll(GestureDirection direction, int difference, float progress) {
        // Progress of 1 or more sets animating, and because fullProgress is 1 the next block swaps
        // at once. Trace: at 0.4 from rest, the current menu is disabled and 0.4 is stored. At
        // 1.0, the roles swap, the disable branch disables the new current menu, and 1 is stored.
        // At 0, the current menu is enabled again and 0 is stored.
        if (progress >= 1f) {
            animating = true;
        }

        if (animating && progress >= fullProgress) {
            swapItems(true);
            animating = false;
            scrollProgress = 0f;
        }

        if (scrollProgress == 0f && scrollProgress < progress) {
            currentItem.menu.setDisableItems(true);
        } else if (progress == 0f) {
            currentItem.menu.setDisableItems(false);
        }
        scrollProgress = progress;
    }

    private final float normalScale = 1f;
    /**
     * The other tab is drawn at 84.5% size and, through fadeRatio, at 1 - 0.2 = 0.8 alpha.
     */
    private final float shrinkScale = 0.845f;
    private final float pivotRatio = 0.5f;

    private final float fullProgress = 1f;
    private final float fadeRatio = 0.2f;

    /**
     * With isDone true, menu enable states are left to the caller (handleScroll sets them). With
     * false, the new current menu is enabled and the other is disabled here.
     */
    private synchronized void swapItems(boolean isDone) {
        RollTitleItem temp = currentItem;
        currentItem = otherItem;
        otherItem = temp;

        updateLeftAnimations();
        updateRightAnimations();

        if (!isDone) {
            currentItem.menu.setDisableItems(false);
            otherItem.menu.setDisableItems(true);
        }
    }

    private AnimationSet leftItemAnimSet;
    private TranslateAnimation leftTranslateAnim;
    private AnimationSet leftTitleAnimSet;

    private void updateLeftAnimations() {

        if (leftItemAnimSet != null) {
            // Cancels the previous set before replacing it, so two static transforms never compete
            // on the same view.
            leftItemAnimSet.cancel();
        }
        leftItemAnimSet = new AnimationSet(true);
        leftItemAnimSet.setFillAfter(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
        // Every animation here runs for zero time and, through fill-after, holds its end state.
        // Together they act as fixed transforms, not as motion.
        translateAnimation.setDuration(0);
        translateAnimation.setFillAfter(true);

        leftItemAnimSet.addAnimation(translateAnimation);

        // Scales to 1 about the centre, undoing the shrink the tab had while it was the other
        // item.
        ScaleAnimation scaleAnimation = new ScaleAnimation(normalScale, normalScale, normalScale, normalScale,
                Animation.RELATIVE_TO_SELF, pivotRatio,
                Animation.RELATIVE_TO_SELF, pivotRatio);
        scaleAnimation.setDuration(0);
        scaleAnimation.setFillAfter(true);

        leftItemAnimSet.addAnimation(scaleAnimation);

        // fullProgress doubles as alpha 1 here, fully opaque.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fullProgress, fullProgress);
        alphaAnimation.setDuration(0);

        leftItemAnimSet.addAnimation(alphaAnimation);

        currentItem.startAnimation(leftItemAnimSet);

        if (leftTranslateAnim != null) {
            leftTranslateAnim.cancel();
        }
        leftTranslateAnim = new TranslateAnimation(0, 0, 0, 0);
        leftTranslateAnim.setDuration(0);
        leftTranslateAnim.setFillAfter(true);

        currentItem.menu.menuButton.titleView.startAnimation(leftTranslateAnim);
        // The extra title view shares the title's transform only while it is visible. Otherwise
        // any earlier transform on it is cleared.
        if (currentItem.menu.menuButton.titleExtraView.getVisibility() == View.VISIBLE) {
            currentItem.menu.menuButton.titleExtraView.startAnimation(leftTranslateAnim);
        } else {
            currentItem.menu.menuButton.titleExtraView.clearAnimation();
        }

        if (leftTitleAnimSet != null) {
            leftTitleAnimSet.cancel();
        }
        leftTitleAnimSet = new AnimationSet(true);
        leftTitleAnimSet.setFillAfter(true);

        final ScaleAnimation scaleChildAnimation = new ScaleAnimation(normalScale, normalScale, normalScale, normalScale, Animation.RELATIVE_TO_SELF, pivotRatio,
                Animation.RELATIVE_TO_SELF, pivotRatio);
        scaleChildAnimation.setDuration(0);
        leftTitleAnimSet.addAnimation(scaleChildAnimation);

        final AlphaAnimation alpha = new AlphaAnimation(fullProgress, fullProgress);
        alpha.setDuration(0);
        leftTitleAnimSet.addAnimation(alpha);

        // Restores the subtitle and indicator to full scale and alpha, but only for those views
        // that are visible.
        if (currentItem.menu.menuButton.subTitleView.getVisibility() == View.VISIBLE) {
            currentItem.menu.menuButton.subTitleView.startAnimation(leftTitleAnimSet);
        }
        if (currentItem.menu.menuButton.indicatorView.getVisibility() == View.VISIBLE) {
            currentItem.menu.menuButton.indicatorView.startAnimation(leftTitleAnimSet);
        }
    }

    private AnimationSet rightItemAnimSet;
    private TranslateAnimation rightTranslateAnim;
    private AnimationSet rightTitleAnimSet;


    private void updateRightAnimations() {

        if (rightItemAnimSet != null) {
            rightItemAnimSet.cancel();
        }
        rightItemAnimSet = new AnimationSet(true);
        rightItemAnimSet.setFillAfter(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
        translateAnimation.setDuration(0);
        translateAnimation.setFillAfter(true);

        rightItemAnimSet.addAnimation(translateAnimation);

        // Shrinks the other tab to 0.845 about its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(shrinkScale, shrinkScale, shrinkScale, shrinkScale,
                Animation.RELATIVE_TO_SELF, pivotRatio,
                Animation.RELATIVE_TO_SELF, pivotRatio);
        scaleAnimation.setDuration(0);
        scaleAnimation.setFillAfter(true);

        rightItemAnimSet.addAnimation(scaleAnimation);

        // Gives the other tab an alpha of 1 - 0.2 = 0.8.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fullProgress - fadeRatio, fullProgress - fadeRatio);
        alphaAnimation.setDuration(0);

        rightItemAnimSet.addAnimation(alphaAnimation);

        otherItem.startAnimation(rightItemAnimSet);

        if (rightTranslateAnim != null) {
            rightTranslateAnim.cancel();
        }
        // The other tab's title moves down by 7 dp when its subtitle is visible or has text.
        // Otherwise it is not moved.
        if (otherItem.menu.menuButton.subTitleView.getVisibility() != View.VISIBLE
                && (otherItem.menu.subTitle == null || StringUtils.isBlank(otherItem.menu.subTitle.toString()))) {
            rightTranslateAnim = new TranslateAnimation(0, 0, 0, 0);
        } else {
            int fixHeight = StringUtils.dipToPixels(getContext(), 7);
            rightTranslateAnim = new TranslateAnimation(0, 0, fixHeight, fixHeight);
        }
        rightTranslateAnim.setDuration(0);
        rightTranslateAnim.setFillAfter(true);

        otherItem.menu.menuButton.titleView.startAnimation(rightTranslateAnim);
        if (otherItem.menu.menuButton.titleExtraView.getVisibility() == View.VISIBLE) {
            otherItem.menu.menuButton.titleExtraView.startAnimation(rightTranslateAnim);
        } else {
            otherItem.menu.menuButton.titleExtraView.clearAnimation();
        }

        if (rightTitleAnimSet != null) {
            rightTitleAnimSet.cancel();
        }
        rightTitleAnimSet = new AnimationSet(true);
        rightTitleAnimSet.setFillAfter(true);

        // A vertical scale of 0 with alpha 0 collapses and hides the other tab's subtitle and
        // indicator. The views keep their layout space.
        final ScaleAnimation scaleChildAnimation = new ScaleAnimation(1f, 1f, 0f, 0f, Animation.RELATIVE_TO_SELF, pivotRatio,
                Animation.RELATIVE_TO_SELF, pivotRatio);
        scaleChildAnimation.setDuration(0);
        rightTitleAnimSet.addAnimation(scaleChildAnimation);

        final AlphaAnimation alpha = new AlphaAnimation(0f, 0f);
        alpha.setDuration(0);
        rightTitleAnimSet.addAnimation(alpha);

        if (otherItem.menu.menuButton.subTitleView.getVisibility() == View.VISIBLE) {
            otherItem.menu.menuButton.subTitleView.startAnimation(rightTitleAnimSet);
        }
        if (otherItem.menu.menuButton.indicatorView.getVisibility() == View.VISIBLE) {
            otherItem.menu.menuButton.indicatorView.startAnimation(rightTitleAnimSet);
        }
    }

    @Override
    public boolean isMoveAllowed() {
        // Tab moves are refused while a swap is pending.
        return !animating;
    }

    public interface OnRollTitleItemClickListener {
        boolean canSelectItem(int position);

        void onItemSelected(int index);

        int getCurrentPopItemIndex();
    }

    public OnRollTitleItemClickListener getOnRollTitleItemClickListener() {
        return itemClickListener;
    }

    public void setOnRollTitleItemClickListener(OnRollTitleItemClickListener itemListener) {
        this.itemClickListener = itemListener;
    }
}
