/*
 * Plays a scripted dialogue between a boss and a customer. Each line lives in a ViewStub that is
 * inflated when the ChatScriptPresenter reaches its index. Even indices go to setBossSays and odd
 * ones to setCustomSays. Each call hides the previous bubble on that side and fades in the new one
 * through showChatLayer. Indices must arrive in order 0 through 4, because each later case hides a
 * bubble created by an earlier one. The skip button leads to clearSays, which hides the whole
 * view, stops the presenter and reports the store mode to the listener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ModeListener;
import com.teltano.loochadroid.campuscloud.presenter.PagingView;
import com.teltano.loochadroid.campuscloud.presenter2.ChatScriptPresenter;
import com.teltano.loochadroid.campuscloud.view.SaysView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class AnonymousStoreView extends BaseLayout<PagingView<SaysView>> implements View.OnClickListener, SaysView{

    /**
     * Boss 0 {......}
     * Mine 1 {......}
     * Boss 2 {......}
     * Mine 3 {......}
     * Boss 4 {......}
     */


    //通信
    ModeListener listener;
    /**
     * 背景View
     */
    private View rootView;
    /**
     * Boss 0
     */
    private ViewStub bossStub0;
    /**
     * Stays null until index 0 inflates its stub; index 2 reads it to hide it.
     */
    private RelativeLayout bossChat0;
    /**
     * Mine 1
     */
    private ViewStub customerStub1;
    private RelativeLayout customerChat1;
    /**
     * Boss 2
     */
    private ViewStub bossStub2;
    private RelativeLayout bossChat2;
    /**
     * Mine 3
     */
    private ViewStub customerStub3;
    private RelativeLayout customerChat3;
    /**
     * Boss 4
     */
    private ViewStub bossStub4;
    private RelativeLayout bossChat4;

    private RelativeLayout bossLayout;
    private RelativeLayout customerLayout;

    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * 对话框进入动画
     */
    private LayoutAnimationController layoutController;

    public AnonymousStoreView(Context context) {
        super(context);
        initViews(context);
    }

    public AnonymousStoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AnonymousStoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * With this as root, inflate returns this layout itself, so hiding rootView in clearSays hides
     * the entire view.
     */
    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_anonymouse_store, this);

        bossLayout = (RelativeLayout) rootView.findViewById(R.id.id_store_boss);
        customerLayout = (RelativeLayout) rootView.findViewById(R.id.id_store_customer);

        bossStub0 = (ViewStub) rootView.findViewById(R.id.id_anony_viewstub_00);
        bossStub2 = (ViewStub) rootView.findViewById(R.id.id_anony_viewstub_02);
        bossStub4 = (ViewStub) rootView.findViewById(R.id.id_anony_viewstub_04);
        customerStub1 = (ViewStub) rootView.findViewById(R.id.id_anony_viewstub_01);
        customerStub3 = (ViewStub) rootView.findViewById(R.id.id_anony_viewstub_03);

        setPresenter(new ChatScriptPresenter<>());

        // The same two Animation objects are shared by both the boss and customer sides for every
        // line.
        if ( inAnimation == null ) {
            inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_anonymouse_says_in);
        }

        if ( outAnimation == null ) {
            outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_anonymouse_says_out);
        }
    }

    /**
     * 设置Boss台词
     *
     * @param index
     */
	@Override
	public void setBossSays(int index){
		// The boss side fades in on every call, even for an index that matches no case.
		bossLayout.startAnimation(inAnimation);
		bossLayout.setVisibility(View.VISIBLE);
        switch(index){
            case 0:
                // A ViewStub can be inflated only once, so each index must be delivered at most
                // once per view; a second inflate of the same stub fails.
                bossChat0 = (RelativeLayout) bossStub0.inflate().findViewById(R.id.id_anony_chat_00);
                showChatLayer(bossChat0);
                break;
            case 2:
                // Relies on index 0 having run first; otherwise bossChat0 is still null here.
                bossChat0.setVisibility(View.INVISIBLE);
                bossChat2 = (RelativeLayout) bossStub2.inflate().findViewById(R.id.id_anony_chat_02);
                showChatLayer(bossChat2);
                break;
            case 4:
                bossChat2.setVisibility(View.INVISIBLE);
                bossChat4 = (RelativeLayout) bossStub4.inflate().findViewById(R.id.id_anony_chat_04);
                showChatLayer(bossChat4);
                break;

        }
	}
    /**
     * 设置顾客台词
     *
     * @param index
     */
	@Override
	public void setCustomSays(int index){
        if( customerLayout.getVisibility() == View.VISIBLE ){
            customerLayout.startAnimation(outAnimation);
        }
        customerLayout.startAnimation(inAnimation);
        customerLayout.setVisibility(View.VISIBLE);
        switch(index){
            case 1:
                customerChat1 = (RelativeLayout) customerStub1.inflate().findViewById(R.id.id_anony_chat_01);
                showChatLayer(customerChat1);
                break;
            case 3:
                // Relies on index 1 having run first, which sets customerChat1.
                customerChat1.setVisibility(View.INVISIBLE);
                customerChat3 = (RelativeLayout) customerStub3.inflate().findViewById(R.id.id_anony_chat_03);
                showChatLayer(customerChat3);
                break;
        }
	}

	/**
	 * 选择回答
	 * 
	 * @param id
	 */
	public void selectOption(int id){
		// Hands the chosen answer id to the presenter, which decides what is shown next.
		getPresenter().onResult(id);
	}

	/**
	 * 退出对话框
	 */
	
	@Override
	public void onClick(View view){
		if (view.getId() == R.id.id_store_skip) {
			clearSays();
		}
	}


    @Override
	public void clearSays(){
		// Hides the view, then stops the presenter, then notifies the listener with
		// R.id.id_anony_store as the mode id.
		rootView.setVisibility(View.GONE);
		getPresenter().stop();
        if( listener != null ){
            listener.onModeChanged(R.id.id_anony_store);
        }
	}

    public void setListener(ModeListener listener){
        this.listener = listener;
    }

    /**
     * 显示台词
     * @param layout
     */
    public void showChatLayer(RelativeLayout layout){
        // Built on the first line shown and then shared by every bubble. Each child fades linearly
        // from alpha 0 to 1 over 240 ms, and children start in layout order 0.3 × 240 = 72 ms
        // apart.
        if ( layoutController == null ) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(240);

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(animation);
            layoutController = new LayoutAnimationController(set);
            layoutController.setOrder(LayoutAnimationController.ORDER_NORMAL);
            layoutController.setDelay((float) 0.3);
        }
        // The controller is attached before the layout becomes visible, so the fade applies when
        // its children are first shown.
        layout.setLayoutAnimation(layoutController);
        layoutController.start();
        layout.setVisibility(View.VISIBLE);
    }
}
