/*
 * Shows a popup card for a nearby user, anchored either to another view's centre or to a bare
 * point, plus a small speech-bubble pop that carries a short message. Callers set the anchor with
 * anchorTo or showAt and pass a user to setUserNearBy or setUserNearBySimple. Results arrive
 * through the UserPopViewer callbacks such as setBuzzState, setChallengeInfo and setSimpleMessage.
 * Placement compares the anchor with this view's centre: an anchor in the lower half opens the
 * card above it, one in the right half aligns the card to the right edge. popState, anchorX,
 * anchorY and viewHeight are shared by every placement method, and the card turns visible only
 * when the posted layoutRunnable scrolls the whole layout to the computed offset.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserPopPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserPopPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.UserPopViewer;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;

public class UserPopView extends BaseLayout<UserPopPresenter<UserPopViewer>> implements UserPopViewer, View.OnClickListener {

    // -1 while hidden, 0 once anchored, 1 after the buzz state has laid the pop out
    private int popState = -1;
    private View contentArea;
    private View simplePop;
    private TextView simplePopText;
    private View cancelView;
    private UserAvatarView avatarView;
    private TextView nameView;
    private TextView schoolView;
    private TextView contentText;
    private TextView challengeView;
    private TextView hiView;
    private TextView buzzView;
    private TextView detailView;
    private View tabArea;
    private TextView tabRadio1;
    private TextView tabRadio2;
    private View arrowTop;
    private View arrowBottom;
    private boolean buzzing;
    /**
     * Bit 1 marks the first tab radio as checked and bit 2 the second; it is toggled by XOR in
     * onClick.
     */
    private int buzzFlags;
    /**
     * Anchor position in this view's own coordinates, not screen coordinates.
     */
    private int anchorX;
    private int anchorY;
    // half the anchor view's height, or -1 when anchored to a point
    private int viewHeight = -1;
    /**
     * Smallest horizontal margin the arrow may get in point mode, so it never sits closer than
     * this to the content edge.
     */
    private int pagePadding;
    private HideListener hideListener;
    /**
     * Avatar size plus 20 px. In point mode it stands in for the anchor's height when offsetting
     * the card and the small pop.
     */
    private int imageWidth;
    /**
     * Static, so changing it affects the show and hide animations of every instance, in
     * milliseconds.
     */
    public static int animationDuration = 500;
    SimplePopShowingListener simplePopShowingListener;
    PopShowingListener popShowingListener;

    public UserPopView(Context context) {
        super(context);
        initViews(context);
    }

    public UserPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UserPopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Action buttons and tab radios start unclickable. setUserNearBy enables hi, buzz and detail,
     * setBuzzState enables the radios, and setChallengeInfo enables challenge only when there is
     * something to open.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pop_user_near, this);
        contentArea = findViewById(R.id.id_content_area);
        simplePop = findViewById(R.id.id_simple_pop);
        simplePopText = (TextView) findViewById(R.id.id_simple_pop_text);
        cancelView = findViewById(R.id.id_cancel);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        nameView = (TextView) findViewById(R.id.id_name);
        schoolView = (TextView) findViewById(R.id.id_school);
        contentText = (TextView) findViewById(R.id.id_text);
        hiView = (TextView) findViewById(R.id.id_hi);
        buzzView = (TextView) findViewById(R.id.id_buzz);
        challengeView = (TextView) findViewById(R.id.id_challenge);
        detailView = (TextView) findViewById(R.id.id_detail);
        tabArea = findViewById(R.id.id_tab_area);
        tabRadio1 = (TextView) findViewById(R.id.id_user_pop_tab_radio1);
        tabRadio2 = (TextView) findViewById(R.id.id_user_pop_tab_radio2);
        arrowTop = findViewById(R.id.id_arrow_top);
        arrowBottom = findViewById(R.id.id_arrow_bottom);
        setPresenter(new UserPopPresenterImpl());
        simplePop.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        challengeView.setOnClickListener(this);
        hiView.setOnClickListener(this);
        buzzView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        tabRadio1.setOnClickListener(this);
        tabRadio2.setOnClickListener(this);

        challengeView.setClickable(false);
        hiView.setClickable(false);
        buzzView.setClickable(false);
        detailView.setClickable(false);
        tabRadio1.setClickable(false);
        tabRadio2.setClickable(false);

        imageWidth = getContext().getResources().getDimensionPixelSize(R.dimen.campus_avatar_size) + 20;
        pagePadding = getContext().getResources().getDimensionPixelSize(R.dimen.main_page_padding);
    }

    /**
     * A null user is ignored and leaves the previous card contents in place. The content text is
     * cleared and shown only when mId is non-empty. The challenge button is hidden until
     * setChallengeInfo shows it again.
     */
    public void setUserNearBy(UserNearBy userNearBy) {
        if (userNearBy != null) {
            CacheUser cacheUser = new CacheUser(userNearBy.getId(), userNearBy.getName(), userNearBy.getAvatar());
            avatarView.setCacheUser(cacheUser);
            nameView.setText(cacheUser.getDisplayName());
            schoolView.setText(userNearBy.school_name);
            getPresenter().loadUser(userNearBy);
            contentText.setText("");
            contentText.setVisibility(TextUtils.isEmpty(userNearBy.mId) ? GONE : VISIBLE);
            challengeView.setVisibility(GONE);
            hiView.setClickable(true);
            buzzView.setClickable(true);
            detailView.setClickable(true);
        }
    }

    /**
     * Moves a hidden pop into the anchored state (0) so that the next setBuzzState lays it out. A
     * pop already laid out (1) keeps its state.
     */
    @Override
    public void showUserNearBy(UserNearBy userNearBy) {
        if (popState == -1) {
            popState = 0;
        }
        setUserNearBy(userNearBy);
    }

    /**
     * Only asks the presenter for the short message; the bubble itself is drawn later in
     * setSimpleMessage.
     */
    public void setUserNearBySimple(UserNearBy userNearBy) {
        if (userNearBy != null) {
            getPresenter().loadSimpleMessage(userNearBy);
        }
    }

    /**
     * 4 is View.INVISIBLE, so a second call while already hidden does nothing and does not notify
     * the listener again. Resetting popState to -1 makes updateLayout and setBuzzState skip layout
     * until a new anchor is set.
     */
    public void hide() {
        if (4 != contentArea.getVisibility()) {
            contentArea.setVisibility(INVISIBLE);
            contentText.setVisibility(GONE);
            tabArea.setVisibility(GONE);
            arrowTop.setVisibility(INVISIBLE);
            arrowBottom.setVisibility(INVISIBLE);
            popState = -1;
            buzzing = false;
            buzzFlags = 0;
            if (hideListener != null) {
                hideListener.onHide();
            }
        }

    }

    /**
     * A bubble that is not visible only has any running animation cleared. A visible one is set
     * INVISIBLE at once; with withAlpha it first starts a shrink toward the same pivot it grew
     * from, which the parent still draws until the animation ends.
     */
    public void hideSimplePop(boolean withAlpha) {
        if (simplePop.getVisibility() != VISIBLE) {
            simplePop.clearAnimation();
        } else {
            if (withAlpha) {
                boolean isAbove = isPopAbove();
                float pivotX = isAnchoredLeft() ? 0.18f : 0.82f;
                ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, isAbove ? 1.0f : 0.0f);
                localScaleAnimation.setDuration(animationDuration);
                simplePop.startAnimation(localScaleAnimation);
            }
            simplePop.setVisibility(INVISIBLE);
        }
    }

    /**
     * Converts the anchor's centre into this view's coordinates. Example: anchor at screen
     * (100,400) sized 60x80, this view at (0,200), gives anchorX 130, anchorY 240 and viewHeight
     * 40. Both views must already be laid out, or getLocationOnScreen and the sizes are still
     * zero.
     */
    public void anchorTo(View view) {
        int[] anchorLocation = new int[2];
        view.getLocationOnScreen(anchorLocation);
        int[] currentLocation = new int[2];
        getLocationOnScreen(currentLocation);
        if (popState == -1) {
            popState = 0;
        }
        viewHeight = view.getHeight() / 2;
        anchorX = anchorLocation[0] - currentLocation[0] + view.getWidth() / 2;
        anchorY = anchorLocation[1] - currentLocation[1] + view.getHeight() / 2;
    }

    /**
     * viewHeight -1 switches every placement calculation to point mode, where imageWidth replaces
     * the anchor's height.
     */
    public void showAt(int x, int y) {
        hideSimplePop(false);
        if (popState == -1) {
            popState = 0;
        }
        viewHeight = -1;
        anchorX = x;
        anchorY = y;
    }

    /**
     * Records the point but, because hide sets popState to -1, does not lay anything out.
     */
    public void dismissAt(int x, int y) {
        hide();
        viewHeight = -1;
        anchorX = x;
        anchorY = y;
    }

    /**
     * True means the card opens above the anchor. With a view anchor this holds when anchorY is at
     * least half the height, e.g. height 1000 and anchorY 600 gives 1000 <= 1200, so above. In
     * point mode half of imageWidth is taken off first: imageWidth 100 and anchorY 520 gives 1040
     * - 50 = 990, under 1000, so below.
     */
    public boolean isPopAbove() {
        if (viewHeight != -1) {
            return getHeight() <= anchorY * 2 ? true : false;
        } else {
            return getHeight() <= anchorY * 2 - imageWidth / 2 ? true : false;
        }
    }

    /**
     * True when the anchor is in the left half or exactly at the centre; a width of 720 puts
     * anchorX 360 on the left and 361 on the right.
     */
    private boolean isAnchoredLeft() {
        return getWidth() < anchorX * 2 ? false : true;
    }

    /**
     * Only the arrow on the side that faces the anchor is adjusted: the top arrow when the card
     * opens below, the bottom arrow when it opens above. On the left it is offset from the
     * content's left edge by anchorX, on the right from its right edge by the width minus anchorX.
     * Clearing the opposite rule with 0 is needed because the same LayoutParams object is reused
     * between calls.
     */
    private void updateArrow() {
        boolean toLeft = isAnchoredLeft();
        if (!isPopAbove()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowTop.getLayoutParams();
            if (toLeft) {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_content_area);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                layoutParams.leftMargin = anchorX;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_content_area);
                layoutParams.rightMargin = getWidth() - anchorX;
                layoutParams.leftMargin = 0;
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowBottom.getLayoutParams();
            if (toLeft) {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_content_area);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                layoutParams.leftMargin = anchorX;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_content_area);
                layoutParams.rightMargin = getWidth() - anchorX;
                layoutParams.leftMargin = 0;
            }
        }
        // Positioning is deferred to layoutRunnable, which reads contentArea's size later on the
        // message queue.
        post(layoutRunnable);
    }

    /**
     * Skipped while hidden. A view anchor reuses updateArrow. A point anchor centres the arrow on
     * the avatar width and clamps it to pagePadding: anchorX 60, imageWidth 100 and pagePadding 16
     * gives 60 - 50 = 10, raised to 16.
     */
    private void updateLayout() {
        if (popState == -1) {
            return;
        }
        if (viewHeight != -1) {
            updateArrow();
        } else {
            boolean toLeft = isAnchoredLeft();
            if (!isPopAbove()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowTop.getLayoutParams();
                if (toLeft) {
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_content_area);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                    int tempMargin = anchorX - imageWidth / 2;
                    layoutParams.leftMargin = pagePadding > tempMargin ? pagePadding : tempMargin;
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_content_area);
                    // On the right the margin is measured from the right edge: width 720 and
                    // anchorX 500 gives 720 - 500 - 50 = 170.
                    int tempMargin = getWidth() - anchorX - imageWidth / 2;
                    layoutParams.rightMargin = pagePadding > tempMargin ? pagePadding : tempMargin;
                    layoutParams.leftMargin = 0;
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowBottom.getLayoutParams();
                if (toLeft) {
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_content_area);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                    int tempMargin = anchorX - imageWidth / 2;
                    layoutParams.leftMargin = pagePadding > tempMargin ? pagePadding : tempMargin;
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_content_area);
                    int tempMargin = getWidth() - anchorX - imageWidth / 2;
                    layoutParams.rightMargin = pagePadding > tempMargin ? pagePadding : tempMargin;
                    layoutParams.leftMargin = 0;
                }
            }
            post(layoutRunnable);
        }
    }

    /**
     * Drops a queued layoutRunnable so a pending placement cannot reopen the card.
     */
    @Override
    public void cancelPendingLayout() {
        removeCallbacks(layoutRunnable);
    }

    /**
     * The content text is always replaced. The button shows only when the user can be challenged
     * and appInfo is non-null, and that appInfo is stored as a tag for onClick to read back.
     */
    @Override
    public void setChallengeInfo(String content, boolean canChallenge, PMAppInfo appInfo) {
        contentText.setText(content);
        if (canChallenge && appInfo != null) {
            challengeView.setVisibility(VISIBLE);
            challengeView.setTag(R.id.id_link, appInfo);
            challengeView.setClickable(true);
        } else {
            challengeView.setVisibility(GONE);
            challengeView.setClickable(false);
        }
    }

    /**
     * Draws the bubble only when this view's id_index tag is the Integer 0; a missing tag or any
     * other value leaves it untouched. The bubble sits 5 px beside the anchor, toward the side
     * with more room. Above, its bottom lands imageWidth - 5 px over anchorY; below, its top sits
     * 10 px over anchorY.
     */
    @Override
    public void setSimpleMessage(String textStr) {
        Integer indexFlag = (Integer) getTag(R.id.id_index);
        if (indexFlag != null && indexFlag == 0) {
            simplePopText.setText(textStr);
            boolean isAbove = isPopAbove();
            boolean isLeft = isAnchoredLeft();
            int targetX = isLeft ? anchorX + 5 : anchorX - simplePop.getWidth() - 5;
            int targetY = isAbove ? anchorY - simplePop.getHeight() - imageWidth + 5 : anchorY - 10;
            simplePopText.setPadding(0, isAbove ? 0 : 10, 0, isAbove ? 10 : 0);
            // The background is chosen from the same two flags, so the bubble's tail points back
            // at the anchor.
            simplePop.setBackgroundResource(isAbove ? isLeft ? R.drawable.bg_little_pop_top_right : R.drawable.bg_little_pop_top_left
                    : isLeft ? R.drawable.bg_little_pop_bottom_right : R.drawable.bg_little_pop_bottom_left);
            // scrollTo moves all children of this layout, the card included, by the same offset.
            scrollTo(0 - targetX, 0 - targetY);
            simplePop.setVisibility(View.VISIBLE);
            // Grows from a pivot near the anchor-side edge, at the bottom when above and at the
            // top when below, matching the hide animation.
            ScaleAnimation localScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, isLeft ? 0.18f : 0.82f, Animation.RELATIVE_TO_SELF, isAbove ? 1.0f : 0.0f);
            localScaleAnimation.setInterpolator(new OvershootInterpolator());
            localScaleAnimation.setDuration(animationDuration);
            simplePop.startAnimation(localScaleAnimation);
            if (simplePopShowingListener != null) {
                simplePopShowingListener.onSimplePopShow(anchorX, anchorY);
            }
        }
    }

    public void setOnSimplePopShowingListener(SimplePopShowingListener listener) {
        simplePopShowingListener = listener;
    }

    public void setOnPopShowingListener(PopShowingListener listener) {
        popShowingListener = listener;
    }

    /**
     * The tab area appears only while buzzing, with each radio checked according to its bit. The
     * layout is redone only when shown and either the buzz state changed, which changes the card's
     * height, or this is the first state after anchoring (0). this.buzzing must still hold the old
     * value during that comparison, so the fields are assigned afterward.
     */
    @Override
    public void setBuzzState(boolean buzzing, int buzzFlags) {
        tabRadio1.setClickable(true);
        tabRadio2.setClickable(true);
        buzzView.setText(buzzing ? R.string.vibration_remind_already : R.string.vibration_remind);
        buzzView.setCompoundDrawablesWithIntrinsicBounds(0, buzzing ? R.drawable.ic_buzz_selected : R.drawable.ic_btn_buzz, 0, 0);
        if (buzzing) {
            tabArea.setVisibility(VISIBLE);
            tabRadio1.setCompoundDrawablesWithIntrinsicBounds((buzzFlags & 1) == 1 ? R.drawable.bg_check_buzzing_checked : R.drawable.bg_check_buzzing_normal, 0, 0, 0);
            tabRadio2.setCompoundDrawablesWithIntrinsicBounds((buzzFlags & 2) == 2 ? R.drawable.bg_check_buzzing_checked : R.drawable.bg_check_buzzing_normal, 0, 0, 0);
        } else {
            tabArea.setVisibility(GONE);
        }
        if (popState != -1 && (this.buzzing != buzzing || popState == 0)) {
            popState = 1;
            updateLayout();
        }
        this.buzzing = buzzing;
        this.buzzFlags = buzzFlags;
    }

    /**
     * Moves the card to the side the anchor chose and is the only place that makes contentArea
     * visible. With a view anchor the card is offset by viewHeight / 2 from its centre; viewHeight
     * 40 and anchorY 240 puts the top of a card below at 260. In point mode a card above is lifted
     * by imageWidth more than its own height.
     */
    private Runnable layoutRunnable = new Runnable() {

        @Override
        public void run() {
            boolean isAbove = isPopAbove();
            boolean isLeft = isAnchoredLeft();
            int x;
            int y;
            if (viewHeight != -1) {
                // The card is pinned to the left edge or flush with the right edge; the arrow
                // margins are what make it point at the anchor.
                x = isLeft ? 0 : getWidth() - contentArea.getWidth();
                y = isAbove ? anchorY - contentArea.getHeight() - viewHeight / 2 : anchorY + viewHeight / 2;
            } else {
                x = isLeft ? 0 : getWidth() - contentArea.getWidth();
                y = isAbove ? anchorY - contentArea.getHeight() - imageWidth : anchorY;
            }
            if (isAbove) {
                arrowBottom.setVisibility(VISIBLE);
                arrowTop.setVisibility(GONE);
            } else {
                arrowTop.setVisibility(VISIBLE);
                arrowBottom.setVisibility(GONE);
            }
            contentArea.setVisibility(View.VISIBLE);
            scrollTo(0 - x, 0 - y);
        }
    };

    /**
     * Cancel hides both pops and reports the pop as closed. Buzz flips the buzz state with the
     * flags reset to 0. Each tab radio XORs its own bit into the current flags, so buzzFlags 3
     * with radio 1 sends 2. The simple pop reports the pop as open before the presenter opens it.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.id_cancel) {
            hide();
            hideSimplePop(false);
            if (popShowingListener != null)
                popShowingListener.onPopShowing(false);
        } else if (v.getId() == R.id.id_challenge) {
            // Reads the PMAppInfo stored by setChallengeInfo. Nothing happens if none was stored,
            // and the activity opens only if CampusActivityManager allows it.
            PMAppInfo appInfo = (PMAppInfo) v.getTag(R.id.id_link);
            if (appInfo != null) {
                Intent it = new Intent(getContext(), ActCampusActivityLink.class);
                it.putExtra("title", appInfo.name);
                it.putExtra("intent_url", appInfo.link);
                CampusActivityManager.startIfAllowed(getContext(), it);
            }
        } else if (v.getId() == R.id.id_hi) {
            getPresenter().sayHi();
        } else if (v.getId() == R.id.id_buzz) {
            getPresenter().setBuzz(!buzzing, 0);
        } else if (v.getId() == R.id.id_detail) {
            getPresenter().showDetail();
        } else if (v.getId() == R.id.id_user_pop_tab_radio1) {
            int flags = 1;
            getPresenter().setBuzz(true, buzzFlags ^ flags);
        } else if (v.getId() == R.id.id_user_pop_tab_radio2) {
            int flags = 2;
            getPresenter().setBuzz(true, buzzFlags ^ flags);
        } else if (v.getId() == R.id.id_simple_pop) {
            if (popShowingListener != null)
                popShowingListener.onPopShowing(true);
            getPresenter().openSimplePop();
        }
    }

    /**
     * Friends get the chat label and icon; anyone else gets the pickup label and icon.
     */
    @Override
    public void setHiInterface(boolean isFriend) {
        if (hiView != null) {
            if (isFriend) {
                hiView.setText(R.string.id_chat_tab);
                hiView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_btn_hi_friend, 0, 0);
            } else {
                hiView.setText(R.string.str_pickup);
                hiView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_btn_hi, 0, 0);
            }
        }
    }

    public interface HideListener {
        void onHide();
    }

    public HideListener getOnUserPopViewHideListener() {
        return hideListener;
    }

    public interface SimplePopShowingListener {
        void onSimplePopShow(int x, int y);
    }

    public interface PopShowingListener {
        void onPopShowing(boolean isShow);
    }

    public void setOnUserPopViewHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * Returns the bubble view itself, so callers can read its position or size.
     */
    public View getmSimpleLayout() {
        return simplePop;
    }

    public int getImgWidth() {
        return imageWidth;
    }

    /**
     * Half the anchor view's height, or -1 in point mode; callers can use it to tell the two modes
     * apart.
     */
    public int getViewHeight() {
        return viewHeight;
    }
}
