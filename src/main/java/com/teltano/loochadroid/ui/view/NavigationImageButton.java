/*
 * Header navigation control that shows either an image button or a user avatar, and acts on a
 * click according to its NavigationType. HOME and BACK show their icon on the button. SLID shows
 * the avatar when LoochaSettings reports a login, and the button otherwise. NONE hides both. Both
 * child views share one click handler, so the action depends only on the current type. The
 * constructor starts in BACK mode and attaches a FragmentLoaderPresenter.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.FragmentLoaderPresenter;
import com.teltano.mvp.view.PlainView;

import java.lang.ref.WeakReference;

public class NavigationImageButton extends BaseLayout<FragmentLoaderPresenter> implements View.OnClickListener,PlainView{
    /**
     * BACK clicks cast this to Activity, so the view must be created with an Activity context.
     */
    private Context context;
    /**
     * Held weakly so this button does not keep the sliding pane alive.
     */
    private WeakReference<HorizontalScrollSupportSlidingPaneLayout> slidingPaneRef;
    private ImageButton backButton;
    private UserAvatarLoadableImageView avatarView;
    private static final int  noticeBackgroundRes = R.drawable.sliding_base_background_expand_sliding_has_notice;
    private static final int  defaultBackgroundRes = R.drawable.sliding_base_background_expand_sliding;
    private NavigationType navigationType;
    /**
     * Icon shown on the button in SLID mode when no user is logged in.
     */
    private int currentIconRes = defaultBackgroundRes;
    private String avatarUrl;

    public enum NavigationType{
        HOME,BACK,SLID,NONE
    }
    public NavigationImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The child views must exist before setNavigationType changes their icons and visibility.
        showEmpty2();
        setNavigationType(NavigationType.BACK);
        setPresenter(new FragmentLoaderPresenter());
    }

    /**
     * Adds a button that fills this layout and, on top of it, a 30 dp avatar with rounded corners,
     * centred vertically at the left edge with the navigation_avatar_margin_left offset.
     */
    private void showEmpty2(){
        backButton = new ImageButton(context);
        backButton.setOnClickListener(this);
        backButton.setBackgroundResource(R.drawable.bg_trans_black);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(backButton,buttonParams);

        avatarView = new UserAvatarLoadableImageView(getContext());
        avatarView.setCornerRadius(StringUtils.dipToPixels(getContext(),3));
        avatarView.setOnClickListener(this);
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(StringUtils.dipToPixels(getContext(),30),StringUtils.dipToPixels(getContext(),30));
        avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        avatarParams.setMargins(getContext().getResources().getDimensionPixelOffset(R.dimen.navigation_avatar_margin_left),0, 0, 0);
        addView(avatarView,avatarParams);
    }

    /**
     * The URL is stored in every mode but is shown at once only in SLID mode; other modes use it
     * when SLID is set later.
     */
    public void setAvatar(String url){
        avatarUrl = url;
        if(navigationType == NavigationType.SLID){
            beginLeftSwitch();
        }
    }

    public void setNavigationType(NavigationType navigationType){
        this.navigationType = navigationType;
        switch (this.navigationType){
            case HOME:{
                backButton.setImageResource(R.drawable.ic_page_head_icon_home);
                backButton.setVisibility(VISIBLE);
                avatarView.setVisibility(GONE);
                break;
            }
            case BACK:{
                backButton.setImageResource(R.drawable.ic_page_head_icon_back);
                backButton.setVisibility(VISIBLE);
                avatarView.setVisibility(GONE);
                break;
            }
            case SLID:{
                beginLeftSwitch();
                break;
            }
            case NONE:{
                // INVISIBLE keeps the button's space in the layout, and an invisible view takes no
                // clicks.
                backButton.setVisibility(INVISIBLE);
                avatarView.setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * Logged in: hides the button and shows the avatar, loading avatarUrl or, when it is null or
     * empty, the default face image. Logged out: shows the button with currentIconRes.
     */
    public void beginLeftSwitch(){
        if(LoochaSettings.isLoggedIn()){
            backButton.setVisibility(INVISIBLE);
            avatarView.setVisibility(VISIBLE);
            if(!TextUtils.isEmpty(avatarUrl)){
                avatarView.loadImage(avatarUrl);
            }else{
                avatarView.setImageResource(R.drawable.ic_face_avatar);
            }
        }else{
            backButton.setVisibility(VISIBLE);
            backButton.setImageResource(currentIconRes);
            avatarView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Needed before SLID clicks can toggle anything.
     */
    public void setSlidingPaneLayout(HorizontalScrollSupportSlidingPaneLayout slidingPaneLayout){
        slidingPaneRef = new WeakReference<>(slidingPaneLayout);
    }
    @Override
    public void onClick(View view) {
        // NONE has no case, so a click in that mode does nothing.
        switch (navigationType){
            case HOME:{
                Intent intent = new Intent(context.getApplicationContext(), AppConfig.getInstance().getDetailActivityClass());
                // NEW_TASK lets the start succeed even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            // Throws ClassCastException if the context is not an Activity.
            case BACK:{
                ((Activity)context).onBackPressed();
                break;
            }
            case SLID:{
                try {
                    // Nothing happens if no pane was set or it has been garbage-collected.
                    // Otherwise the click closes an open pane or opens a closed one.
                    if (slidingPaneRef != null) {
                        HorizontalScrollSupportSlidingPaneLayout pane = slidingPaneRef.get();
                        if (pane != null) {
                            if (pane.isOpen()) {
                                pane.closePane();
                            } else {
                                pane.openPane();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            }
        }

    }
}
