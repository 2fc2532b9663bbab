/*
 * Shows a user's avatar image with a cover overlay and two corner badges, one upper right and one
 * lower right, inflated from a layout and set up from XML attributes. initView creates a
 * UserAvatarPresenter and installs it as both the presenter and the click listener. That presenter
 * receives the user to show, through setCacheUser and showEmpty2, and the clickable state. Badge
 * placement comes from CornerPosition values, each of which builds RelativeLayout params that pin
 * a badge either to this layout's corner or to the avatar image's corner. Child views are made
 * non-clickable so taps land on this layout.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ContextClickView;
import com.teltano.loochadroid.campuscloud.presenter2.UserAvatarPresenter;
import com.teltano.loochadroid.campuscloud.view.AvatarView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.PresenceImageView;

public class UserAvatarView extends BaseLayout<ContextClickView<AvatarView>> implements AvatarView {
    private UserAvatarLoadableImageView avatarView;
    private ImageView coverView;
    private ImageView upperRightView;
    private PresenceImageView lowerRightView;

    /**
     * The position last applied to each badge; it stays null until first set, which lets the
     * setters skip reapplying the same position.
     */
    private CornerPosition upperRightCorner = null;
    private CornerPosition lowerRightCorner = null;

    /**
     * OUT values align the badge to this layout's own edges, and IN values align it to the edges
     * of the avatar image view.
     */
    public static enum CornerPosition {
        LRIGHT_OUT {
            @Override
            public RelativeLayout.LayoutParams createLayoutParams() {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                return layout;
            }
        }, LRIGHT_IN {
            @Override
            public RelativeLayout.LayoutParams createLayoutParams() {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_avatar_view);
                layout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_avatar_view);
                return layout;
            }
        }, URIGHT_OUT {
            @Override
            public RelativeLayout.LayoutParams createLayoutParams() {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                return layout;
            }
        }, URIGHT_IN {
            @Override
            public RelativeLayout.LayoutParams createLayoutParams() {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.ALIGN_TOP, R.id.id_avatar_view);
                layout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_avatar_view);
                return layout;
            }
        };

        /**
         * Each call returns a new params object, so a badge never shares params with another view.
         */
        public abstract RelativeLayout.LayoutParams createLayoutParams();
    }

    public UserAvatarView(Context context) {
        super(context);
        initView(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflates with this layout as the parent, so the ids found below belong to its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_user_avatar_view, this);
        avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_avatar_view);
        coverView = (ImageView) findViewById(R.id.id_cover);
        lowerRightView = (PresenceImageView) findViewById(R.id.id_corner_lowerright);
        upperRightView = (ImageView) findViewById(R.id.id_corner_upperright);

        /*disable click events*/
        avatarView.setClickable(false);
        coverView.setClickable(false);
        lowerRightView.setClickable(false);
        upperRightView.setClickable(false);

        if (attrs != null) {
            // Attributes are read by styleable index; the TypedArray is recycled once all of them
            // have been read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserAvatar);
            // A resource id of 0 means the attribute is absent, so the cover is set only when one
            // is given.
            int coverId = typedArray.getResourceId(2, 0);
            if (coverId != 0) {
                setCover(coverId);
            }
            // The same drawable serves as the default image while loading and as the image shown
            // when loading fails.
            int defImageId = typedArray.getResourceId(1, 0);
            if (defImageId != 0) {
                avatarView.setDefaultImage(defImageId);
                avatarView.setBrokenImage(defImageId);
            }

            CornerPosition lrp;
            // A value of 0, or no value, gives the OUT placement, and any other value gives IN;
            // for example, 1 selects LRIGHT_IN.
            if (typedArray.getInteger(4, 0) == 0) {
                lrp = CornerPosition.LRIGHT_OUT;
            } else {
                lrp = CornerPosition.LRIGHT_IN;
            }
            CornerPosition urp;
            if (typedArray.getInteger(6, 0) == 0) {
                urp = CornerPosition.URIGHT_OUT;
            } else {
                urp = CornerPosition.URIGHT_IN;
            }
            // With an image id, the badge is placed and given the image; without one, only its
            // position is set.
            int lrId = typedArray.getResourceId(3, 0);
            if (lrId != 0) {
                setLowerRightImage(lrId, lrp);
            } else {
                setLowerRightCorner(lrp);
            }
            int urId = typedArray.getResourceId(5, 0);
            if (urId != 0) {
                setUpperRightImage(urId, urp);
            } else {
                setUpperRightCorner(urp);
            }

            // -1 marks an absent dimension, so a corner radius is applied only when one is given
            // explicitly.
            float cornerRadius = typedArray.getDimension(0, -1);
            if (cornerRadius != -1) {
                avatarView.setCornerRadius(cornerRadius);
            }
            typedArray.recycle();
        }
        // The presenter must be installed before setClickable runs, because this class's
        // setClickable forwards to getPresenter().
        UserAvatarPresenter presenter = new UserAvatarPresenter();
        setPresenter(presenter);
        // setOnClickListener has already made the view clickable through super; the
        // setClickable(true) after it reaches the presenter, not the view.
        setOnClickListener(presenter);
        setClickable(true);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        if (listener == null) {
            super.setClickable(false);
        } else {
            super.setClickable(true);
        }
    }

    public void beginLeftSwitch() {
        avatarView.invalidateBounds();
    }

    @Override
    public void setClickable(boolean clickable) {
        getPresenter().setClickable(clickable);
    }
    
    /**
     * Sets the view's own clickable flag, skipping the presenter.
     */
    public void setInnerClickable(boolean click)
    {
    	super.setClickable(click);
    }

    /**
     * The user goes to the presenter as given, null included.
     */
    public void setCacheUser(FriendCache cu) {
        getPresenter().setUser(cu);
    }

    /**
     * Hands the presenter a null user.
     */
    public void showEmpty2() {
        getPresenter().setUser(null);
    }
    @Override
    public void setAvatar(String avatar) {
        avatarView.loadImage(avatar);
    }

    /**
     * Clears the presenter's user before showing the fixed resource.
     */
    public void setImageResource(int resId) {
        setCacheUser(null);
        setImageResourceInner(resId);
    }

    @Override
    public void setImageResourceInner(int resId){
        avatarView.setImageResource(resId);
    }

    public void setDefaultImage(int resId) {
        avatarView.setDefaultImage(resId);
        avatarView.setBrokenImage(resId);
    }

    /**
     * Replaces the current image with the default images through applyDefaultImages.
     */
    public void stopLoading() {
        avatarView.applyDefaultImages();
    }

    public void setCover(int resId) {
        coverView.setImageResource(resId);
    }

    public void setCover(Drawable drawable) {
        coverView.setImageDrawable(drawable);
    }

    @Override
    public void setUpperRightVisibility(int visibility) {
        upperRightView.setVisibility(visibility);
    }

    @Override
    public void setUpperRightDrawable(int resId) {
        upperRightView.setImageResource(resId);
    }

    @Override
    public void setUpperRightCorner(CornerPosition cornerPosition) {
        if (cornerPosition == null) {
            return;
        }
        // New params are made only when the position changes, so repeated calls with the same
        // value trigger no new params or layout.
        if (upperRightCorner == null || upperRightCorner != cornerPosition) {
            upperRightCorner = cornerPosition;
            upperRightView.setLayoutParams(upperRightCorner.createLayoutParams());
        }
    }

    /**
     * The position is applied before the image.
     */
    public void setUpperRightImage(int resId, CornerPosition cornerPosition) {
        setUpperRightCorner(cornerPosition);
        upperRightView.setImageResource(resId);
    }

    @Override
    public void setLowerRightVisibility(int visibility) {
        lowerRightView.setVisibility(visibility);
    }

    @Override
    public void setLowerRightDrawable(int resId) {
        lowerRightView.setImageResource(resId);
    }

    @Override
    public void setLowerRightCorner(CornerPosition cornerPosition) {
        if (cornerPosition == null) {
            return;
        }
        /*
		 * cornerPosition is not the same as currentCornerPosition
		 */
        if (lowerRightCorner == null || lowerRightCorner != cornerPosition) {
            lowerRightCorner = cornerPosition;
            lowerRightView.setLayoutParams(lowerRightCorner.createLayoutParams());
        }

    }

    /**
     * Places the lower-right badge first, then sets its image.
     */
    public void setLowerRightImage(int resId, CornerPosition cornerPosition) {
        setLowerRightCorner(cornerPosition);
        lowerRightView.setImageResource(resId);
    }

    public void setMaxRequiredWidth(int width){
        avatarView.setMaxRequiredWidth(width);
    }

    public void setMaxRequiredHeight(int height){
        avatarView.setMaxRequiredHeight(height);
    }

    /**
     * Gives the presence badge the user id and the auto-hide flag; it loads no avatar image.
     */
    @Deprecated
    @Override
    public void showAvatar(String userId, boolean isGone) {
        lowerRightView.setAutoHide(isGone);
        lowerRightView.setUserId(userId);
    }

    /**
     * Looks the avatar up by id_avatar. It returns null when no view has that id, and the cast
     * fails if that view is of another type.
     */
    public static UserAvatarView findAvatar(View paramView) {
        return (UserAvatarView) paramView.findViewById(R.id.id_avatar);
    }
    /**
     * The same lookup, run on the activity's view hierarchy.
     */
    public static UserAvatarView findAvatar(Activity activity) {
        return (UserAvatarView) activity.findViewById(R.id.id_avatar);
    }
}
