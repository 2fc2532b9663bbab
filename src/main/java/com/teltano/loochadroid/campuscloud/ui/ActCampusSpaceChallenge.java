/*
 * Hosts the comment page of one challenge entry, described by the pk_* and image size values read
 * from the intent in onCreate. applyExitAnimation sets the title from pkExtraType, adds the help
 * and share menu items, and calls handleViewClick to create the SpaceChallengeCommentControl with
 * those values. Lifecycle calls and activity results go to the control once it exists. The share
 * item opens a ShareDialog for the control's current CacheContent.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.SpaceChallengeCommentControl;
import com.teltano.loochadroid.ui.dialog.ShareDialog;

public class ActCampusSpaceChallenge extends SecondaryPageActivity implements ShareCallback {

    protected SpaceChallengeCommentControl commentControl;
    private String pkCompeteId;
    private int pkStatus;
    private String pkUserId;
    private int pkExtraType;
    private int imageWidth;
    private int imageHeight;
    private String tag = ActCampusSpaceChallenge.class.getSimpleName();
    private PopupWindow popupWindow;
    private ShareDialog shareDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // The control is created lazily in handleViewClick, so lifecycle forwarding must allow
        // null.
        if (commentControl != null){
            commentControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commentControl != null){
            commentControl.onPause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.WhiteBgTheme);
        Intent data = getIntent();
        // Missing extras leave the fields at null or 0.
        if (data.hasExtra("pk_compete_id")) {
            pkCompeteId = data.getStringExtra("pk_compete_id");
        }
        if (data.hasExtra("pk_status")) {
            pkStatus = data.getIntExtra("pk_status", 0);
        }
        if (data.hasExtra("pk_user_id")) {
            pkUserId = data.getStringExtra("pk_user_id");
        }
        if (data.hasExtra("pk_extra_type")) {
            pkExtraType = data.getIntExtra("pk_extra_type", 0);
        }
        if (data.hasExtra("image_width")) {
            imageWidth = data.getIntExtra("image_width", 0);
        }
        if (data.hasExtra("image_height")) {
            imageHeight = data.getIntExtra("image_height", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (commentControl != null){
            commentControl.onDestroy();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (null != shareDialog){
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * viewId and data are ignored. The first call creates the control, gives it the challenge
     * values before inflateContent, marks the first request and adds it at the page top. Later
     * calls hide and show the same control.
     */
    @Override
    protected boolean handleViewClick(int viewId, Object data) {
        if (commentControl != null) {
            commentControl.setVisibility(View.GONE);
        }
        if (commentControl == null) {
            commentControl = new SpaceChallengeCommentControl(this);
            commentControl.setChallengeInfo(pkCompeteId,pkUserId,pkStatus,pkExtraType,imageWidth,imageHeight);
            commentControl.inflateContent(this);
            commentControl.setmFirstRequest(true);
            addPageTop(commentControl);
        }
        commentControl.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected View applyExitAnimation() {
        // Also adds both menu items, then creates the comment control through handleViewClick.
        showChallengeTitle(pkExtraType);
        getPageControl().addPopupMenuItem(R.id.id_popup_add,getString(R.string.help));
        getPageControl().addPopupMenuItem(R.id.id_popup_ignore,getString(R.string.share));

        handleViewClick(R.id.id_star,null);
        return null;
    }

    public void showChallengeTitle(int pkExtraType){
        // Chooses the title by challenge type: 4 image, 5 music, 6 voice, 7 video, and any other
        // value the generic challenge title.
        switch (pkExtraType){
            case 6:
                getPageControl().setTitleText(getString(R.string.pk_voice_challenge));
                break;
            case 5:
                getPageControl().setTitleText(getString(R.string.pk_music_challenge));
                break;
            case 7:
                getPageControl().setTitleText(getString(R.string.pk_video_challenge));
                break;
            case 4:
                getPageControl().setTitleText(getString(R.string.pk_image_challenge));
                break;
            default:
                getPageControl().setTitleText(getString(R.string.player_challenge));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the control's onActivityResult3; super.onActivityResult is not
        // called.
        if (commentControl != null) {
            commentControl.onActivityResult3(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMenuItemSelected2(int menuId) {
        switch (menuId){
            // id_popup_ignore is the share item and id_popup_add the help item, as added in
            // applyExitAnimation.
            case R.id.id_popup_ignore:
                if (commentControl != null){
                    shareCacheContent(commentControl.getCacheContent());
                }
                break;
            case R.id.id_popup_add:
                startActivity(new Intent(getApplicationContext(),ActCampusPkRuleLink.class));
                break;
        }
    }

    private void shareCacheContent(CacheContent cacheContent){
        if (null == cacheContent){
            return;
        }
        // The dialog is created once, so its mode comes from the first shared content. Later
        // shares reuse it and only change the source.
        if (null == shareDialog){
            //视频分享出去的是视频，图片分享出去的是图片。其他类型视频图片都分享出去
            if (TextUtils.equals(cacheContent.type,String.valueOf(4000))){
                shareDialog = new ShareDialog(this,2);
            }else {
                shareDialog = new ShareDialog(this);
            }
            shareDialog.setShareTag("space_message_pk");
            shareDialog.setProcessor(this);
        }
        shareDialog.setShareSource(cacheContent);
        shareDialog.show();
    }

    @Override
    public void onComplete(String platName, Object dataObj) {

    }

    @Override
    public void onFailed(String platName, int errorCode) {

    }
}
