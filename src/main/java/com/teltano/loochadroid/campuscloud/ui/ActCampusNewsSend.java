/*
 * Compose screen for posting a space message. onCreate makes a SpaceMessage, fills it and the
 * fields from intent extras, and measures the screen width before calling super.onCreate.
 * showLoading picks a send control: the beauty control when "isForBeauty" is set, PairSendControl
 * for message type "13", PairBollView for "14", and NewsSendControl otherwise. It then configures
 * the control and adds it to the page. Saved state, activity results and a one-time
 * "send_selection" on the first resume are passed to that control.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusBeautySendControl;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.NewsSendControl;
import com.teltano.loochadroid.ui.controls.PairBollView;
import com.teltano.loochadroid.ui.controls.PairSendControl;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusNewsSend extends SecondaryPageActivity {

    /**
     * Screen width in pixels, passed to the send control.
     */
    protected int windowWidth;
    protected boolean sendingImage;
    protected SpaceMessage spaceMessage;
    protected NewsSendControl sendControl;
    /**
     * -1 means the "extras_names_required" extra was absent, in which case nothing is forwarded to
     * the control.
     */
    protected int requiredFlag = -1;
    /**
     * Cleared after send_selection is applied, or when the activity is recreated from saved state,
     * so the selection is handled at most once.
     */
    protected boolean firstResume=true;

    /**
     * title is set only when the "title" extra is present and drives the page title; showTitle
     * holds the same extra and goes to the control.
     */
    protected String title;
    protected String showTitle;
    protected String messageType;
    protected String weblink;

    protected CacheContent cacheContent;
    protected ArrayList<SyncFileCache> cacheFiles;
    protected String userAvatar;
    protected String userName;
    /**
     * A value of 8 selects the young-share title when there is no title and the message type is
     * not "14".
     */
    private int dialogType;


    @Override
    protected View applyExitAnimation() {
        // Title order: an explicit title, then message type "14", then dialogType 8, then the
        // default write label.
        if (!StringUtils.isBlank(title)) {
            getPageControl().setTitleText(title);
        } else {
            if (String.valueOf(14).equals(messageType)) {
                getPageControl().setTitleText(getString(R.string.space_pair_boll));
            }else if(8==dialogType){
                getPageControl().setTitleText(getString(R.string.young_share));
            }
            else {
                getPageControl().setTitleText(getString(R.string.str_campus_waterfall_item_write_label));
            }
        }
        return null;
    }

    @Override
    protected void showLoading() {
        // The beauty flag is checked first, so it wins even when the message type is "13" or "14".
        if(getIntent()!=null&&getIntent().getBooleanExtra("isForBeauty",false)){
            CampusBeautySendControl beautySendControl = new CampusBeautySendControl(this, cacheFiles, spaceMessage);
            beautySendControl.setIsSignUp(getIntent().getBooleanExtra("sign_up",false));
            sendControl=beautySendControl;
        }else if (String.valueOf(13).equals(messageType)) {
            PairSendControl pairSendControl = new PairSendControl(this, cacheFiles, spaceMessage);
            pairSendControl.setCacheContent(cacheContent);
            sendControl =  pairSendControl;
        }else if (String.valueOf(14).equals(messageType)) {
            sendControl = new  PairBollView(this, cacheFiles, spaceMessage);
        }else{
            sendControl =  new NewsSendControl(this, cacheFiles, spaceMessage);
        }
        // Every variant is held as sendControl, so these setters apply to all of them and run
        // before inflateContent.
        sendControl.setUserAvatar(userAvatar);
        sendControl.setUserName(userName);
        sendControl.setWindowWidth(windowWidth);
        sendControl.setSending(sendingImage);
		sendControl.setShowTitle(showTitle);
		sendControl.setWeblink(weblink);
        sendControl.inflateContent(this);
        if(requiredFlag!=-1){
            sendControl.setRequiredFlag(requiredFlag);
        }
        addPageTop(sendControl);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored instance skips the send_selection handling in onResume.
        if(savedInstanceState !=null){
            firstResume=false;
        }
        // The message must exist before readIntentExtras, which writes the owner, types and
        // enterprise id into it.
        spaceMessage = new SpaceMessage();
        readIntentExtras(getIntent());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        windowWidth = displayMetrics.widthPixels;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(sendControl !=null){
            sendControl.onRestoreState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(sendControl !=null){
            sendControl.onSaveState(savedInstanceState);
        }
    }

    /**
     * Always returns true. With a null intent nothing is read and spaceMessage keeps its defaults.
     * forHomePage is false only for message type "1707" and true otherwise, including a null type.
     */
    protected boolean readIntentExtras(Intent intent) {
        if (intent != null) {
            cacheFiles = (ArrayList<SyncFileCache>) intent.getSerializableExtra("cacheFileList");
            cacheContent = (CacheContent) intent.getSerializableExtra("cacheContent");
            userAvatar = intent.getStringExtra("user_avater");
            userName = intent.getStringExtra("user_name");
            String ownerId = intent.getStringExtra("space_owner_id");
            String spaceType = intent.getStringExtra("space_type");
            messageType = intent.getStringExtra("message_type");
            String enterpriseId = intent.getStringExtra("enterprise_id");
            sendingImage = intent.getBooleanExtra("sendingImage", false);
			showTitle = intent.getStringExtra("title");
            dialogType=intent.getIntExtra("dialogType",0);
            requiredFlag = intent.getIntExtra("extras_names_required", -1);
            spaceMessage.setOwner(ownerId);
            spaceMessage.setSpace_type(spaceType);
            spaceMessage.setMessage_type(messageType);
            spaceMessage.setEnterprise_id(enterpriseId);
            if (String.valueOf(1707).equals(messageType)) {
                spaceMessage.setForHomePage(false);
            } else {
                spaceMessage.setForHomePage(true);
            }
            if (intent.hasExtra("title")) {
                title = intent.getStringExtra("title");
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is passed only on the first resume, and only when the control exists and
        // the extra is present.
        if(firstResume){
            if(sendControl != null && getIntent() != null
                    && getIntent().hasExtra("send_selection")){
                firstResume=false;
                sendControl.handleSelection(getIntent().getStringExtra("send_selection"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The control sees the result before the base class handles it.
        if(sendControl != null)
            sendControl.onActivityResult3(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (sendControl != null) {
            sendControl.onShow();
            sendControl = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getKeyboardLayoutId() {
        return R.id.id_campus_keyboard_layout;
    }

    @Override
    protected int getScrollViewId() {
        return R.id.id_campus_sv;
    }

    @Override
    protected void scrollToInput(ScrollView scrollView) {
        // When the base class brings the input into view, it does so by scrolling to the bottom of
        // the scroll view.
        if (scrollView != null) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        // The left-flip-in and right-flip-out pair used when this page opens.
        return new int[]{R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out};
    }
}
