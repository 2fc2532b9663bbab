/*
 * Provides a full-screen translucent dialog with a horizontal row of menu items inside a tinted
 * root layout. A tap on a tagged item reports that item's MenuItemTag index and data to
 * itemListener and then dismisses. A tap anywhere else on the root just dismisses. dismiss
 * notifies dismissListener, starts the hide animation on the root and clears the items. The real
 * Dialog dismissal happens only when the hide animation ends, through the listener set in the
 * constructor.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;

public class OptionMenuDialog extends Dialog implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int index, Object param);
    }
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * onClick casts any non-null view tag to this type, so any clickable item view with a tag must
     * carry a MenuItemTag.
     */
    public static class MenuItemTag{
        int index;
        Object data;
    }
    /**
     * 主内容布局
     */
    private RelativeLayout rootLayout;

    /**
     * 子项的容器
     */
    private LinearLayout itemContainer;

    /**
     * 子项增加的索引
     */
    private int currentIndex = 0;

    /**
     * 子项的高度
     */
    private int itemHeight = 0;

    /**
     * 子项的宽度
     */
    private int itemWidth = 0;

    /**
     * 子项间的间隔宽度
     */
    private int itemMargin = 0;
    
    /**
     * Starts at -1.
     */
    private int lastIndex = -1;

    /**
     * 子项点击监听
     */
    private OnItemClickListener itemListener;

    /**
     * Dialog关闭监听
     */
    private OnDismissListener dismissListener;

    /**
     * 显示和隐藏的动画效果
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Item的动画效果
     */
    private LayoutAnimationController leftLayoutAnimation;
    private LayoutAnimationController layoutAnimation;

    private Context context;
    private LayoutInflater inflater;

    private int[] backgroundDrawables;
    private int backgroundColorRes = R.color.noframe_dialog_background;

    public OptionMenuDialog(Context context) {
        super(context, R.style.CustomDialog_Translucent);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Four circle background drawables: green, yellow, pink and blue.
        backgroundDrawables = new int[] { R.drawable.bg_circle_green, R.drawable.bg_circle_yellow, R.drawable.bg_circle_pink,
                R.drawable.bg_circle_blue};

        // These sizes must be loaded before initView runs, because initContainer uses itemHeight
        // as the container height.
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.multi_op_menu_item_height);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.multi_op_menu_item_width);
        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.multi_op_menu_margen);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_show_out);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_off);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls Dialog's own dismiss directly. Going through the overridden dismiss would
                // notify the listener again and restart the hide animation.
                OptionMenuDialog.super.dismiss();
            }
        });

        leftLayoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.anim_layout_menu_left);
        layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.anim_layout_menu);

        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(context.getResources().getColor(backgroundColorRes));
        // The root has no tag, so a tap outside the items passes the tag check in onClick and only
        // dismisses.
        rootLayout.setOnClickListener(this);

        initContainer();
        rootLayout.addView(itemContainer);

        setContentView(rootLayout);
    }

    /**
     * 初始化子项的容器
     */
    private void initContainer() {
        // The null check means a second call keeps the existing container and its children.
        if (itemContainer == null) {
            itemContainer = new LinearLayout(context);
            // The container's width wraps its children, and its height is fixed to the item height
            // dimension.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            itemContainer.setLayoutParams(params);
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    public void removeItems() {
        itemContainer.removeAllViews();
        // Resets the add index so the next items are numbered from 0 again.
        currentIndex = 0;
    }

    @Override
    public void dismiss() {
        // The listener is notified before the animation starts. Items are removed right after the
        // animation starts, so the hide animation plays over an empty row.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        startHideAnimation();
        removeItems();
    }

    public void startHideAnimation() {
        rootLayout.startAnimation(hideAnimation);
    }

    @Override
    public void onClick(View v) {
        // Without an item listener, a tagged item tap still dismisses but reports nothing.
        if (v.getTag() != null && itemListener != null) {
            OptionMenuDialog.MenuItemTag tag = (OptionMenuDialog.MenuItemTag)v.getTag();
            itemListener.onItemClick(tag.index, tag.data);
        }
        dismiss();
    }
}
