/*
 * Builds the screen for sending a challenge on top of the news-send activity and picks the
 * challenge kind, either from the intent or from a menu dialog. onCreate reads "pk_extra_type" and
 * calls one show method. Without that extra, a menu dialog lets the user choose, and cancelling
 * the dialog closes the activity. Each show method makes a send control, copies the inherited send
 * settings and the challenge flag and compete id into it, and adds it to the page. It then stores
 * the control in sendControl, which receives activity results and the one-time "send_selection"
 * extra. readIntentExtras supplies challengeSet and competeId, which the show methods pass on.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.BetSendControl;
import com.teltano.loochadroid.ui.controls.ChallengeBetView;
import com.teltano.loochadroid.ui.controls.ChallengeVideoSendControl;
import com.teltano.loochadroid.ui.controls.ChallengeVoiceSendControl;
import com.teltano.loochadroid.ui.controls.NewsSendControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusSetChallengeSend extends ActCampusNewsSend implements DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * The control last created by a show method; it is null until one runs.
     */
    private NewsSendControl sendControl;
    /**
     * Created on first use by returnToHome and reused afterwards.
     */
    private CustomDialog menuDialog;
    /**
     * Taken from the "is_set_challenge" extra; false when absent.
     */
    private boolean challengeSet;
    private String competeId;
    private View cameraButton;
    private View photoButton;
    private View musicButton;
    private View voiceButton;
    private View videoButton;
    private View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Type mapping: 1 or 5 is music, 2 or 6 is voice, 3 or 7 is video, and any other value is
        // image. For example, type 6 opens the voice challenge.
        if (intent.hasExtra("pk_extra_type")) {
            int type = intent.getIntExtra("pk_extra_type", 0);
            switch (type) {
                case 1:
                case 5:
                    // Only the music challenge receives the intent, which it reads for a cached
                    // file list.
                    showMusicChallenge(intent);
                    break;
                case 2:
                case 6:
                    showVoiceChallenge();
                    break;
                case 3:
                case 7:
                    showVideoChallenge();
                    break;
                default:
                    showImageChallenge();
                    break;
            }

        } else {
            // With no type given, the user picks one from the menu dialog.
            returnToHome().show();
        }
    }

    @Override
    protected void showLoading() {
    }

    @Override
    protected View applyExitAnimation() {
        // Sets the title, shows the menu button and adds a help entry with id id_jump, handled in
        // onMenuItemSelected2.
        getTitleBar().setTitleText(R.string.player_challenge);
        getTitleBar().showMenuButton();
        getTitleBar().addPopupMenuIconItem(R.id.id_jump, getString(R.string.help), 0, 0);
        return null;
    }

    @Override
    public void onMenuItemSelected2(int featureId) {
        if (featureId == R.id.id_jump) {
            Intent it = new Intent(getApplicationContext(), ActCampusPkRuleLink.class);
            startActivity(it);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current control sees the result before the inherited handling; with no control yet,
        // only super runs.
        if (sendControl != null) {
            sendControl.onActivityResult3(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean readIntentExtras(Intent intent) {
        // super runs first. spaceMessage is used right after, so it must be set up by then.
        super.readIntentExtras(intent);
        if (intent != null && intent.hasExtra("is_set_challenge")) {
            challengeSet = intent.getBooleanExtra("is_set_challenge", false);
            spaceMessage.setForHomePage(challengeSet);
        } else {
            spaceMessage.setForHomePage(false);
        }
        if (intent != null && intent.hasExtra("pk_compete_id")) {
            competeId = intent.getStringExtra("pk_compete_id");
        }
        // Always returns true, whatever super returned.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection extra is used once; firstResume is cleared so later resumes do not
        // run it again.
        if (firstResume && sendControl != null) {
            // If the extra is missing, firstResume stays true and the check runs again on the next
            // resume.
            if (getIntent() != null && getIntent().hasExtra("send_selection")) {
                firstResume = false;
                sendControl.handleSelection(getIntent().getStringExtra("send_selection"));
            }
        }

    }

    /**
     * Builds the challenge menu once, with this activity as its cancel listener, so backing out of
     * it finishes the activity.
     */
    private CustomDialog returnToHome() {
        if (menuDialog == null) {
            ChallengeMenuDialog cv = new ChallengeMenuDialog(this);
            menuDialog = new CustomDialog.Builder(this).setTitle(this.getString(R.string.player_challenge)).setContentView2(cv).create();
            menuDialog.setOnCancelListener(this);
        }
        return menuDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Menu choices use dismiss, not cancel, so onCancel does not fire and the activity stays open.
     * For camera and photo, showImageChallenge must run first because it assigns the sendControl
     * that openCamera and openGallery are called on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_campus_pk_take_camera:
                menuDialog.dismiss();
                showImageChallenge();
                sendControl.openCamera();
                break;
            case R.id.id_campus_pk_pick_photo:
                menuDialog.dismiss();
                showImageChallenge();
                sendControl.openGallery();
                break;
            case R.id.id_campus_pk_share_music:
                menuDialog.dismiss();
                // null here means the music challenge starts without a cached file list.
                showMusicChallenge(null);
                break;
            case R.id.id_campus_pk_share_voice:
                menuDialog.dismiss();
                showVoiceChallenge();
                break;
            case R.id.id_campus_pk_share_video:
                menuDialog.dismiss();
                showVideoChallenge();
                break;
            case R.id.id_campus_pk_cacel:
                finish();
                break;
        }
    }

    /**
     * An inner class, so setUpView writes the outer activity's button fields and registers the
     * activity as their click listener.
     */
    public class ChallengeMenuDialog extends LinearLayout {

        public ChallengeMenuDialog(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is true, so the inflated menu becomes a child of this LinearLayout,
            // which serves as the dialog's content.
            View menuView = inflater.inflate(R.layout.layout_challenge_menu_dialog, this, true);
            setUpView(menuView);
        }

        private void setUpView(View menuView) {
            cameraButton = menuView.findViewById(R.id.id_campus_pk_take_camera);
            photoButton = menuView.findViewById(R.id.id_campus_pk_pick_photo);
            musicButton = menuView.findViewById(R.id.id_campus_pk_share_music);
            voiceButton = menuView.findViewById(R.id.id_campus_pk_share_voice);
            videoButton = menuView.findViewById(R.id.id_campus_pk_share_video);
            cancelButton = menuView.findViewById(R.id.id_campus_pk_cacel);
            bindClickListeners(cameraButton, photoButton,musicButton,voiceButton,videoButton,cancelButton);
        }
    }

    private void bindClickListeners(View... vv){
        for (View v : vv) {
            v.setOnClickListener(this);
        }
    }

    /**
     * 图片挑战
     */
    private void showImageChallenge() {
        // Every show method follows the same order: create the control, copy the settings, call
        // inflateContent, add it to the page, then assign sendControl last.
        getTitleBar().setTitleText(R.string.pk_image_challenge);
        BetSendControl BetSendControl = new BetSendControl(this, cacheFiles, spaceMessage);
        BetSendControl.setChallengeSet(challengeSet);
        BetSendControl.setCompeteId(competeId);
        BetSendControl.setUserAvatar(userAvatar);
        BetSendControl.setUserName(userName);
        BetSendControl.setWindowWidth(windowWidth);
        BetSendControl.setSending(sendingImage);
        BetSendControl.setShowTitle(showTitle);
        // setForHome is called only when "for_homepage" is present; otherwise the control keeps
        // its own default.
        if (getIntent().hasExtra("for_homepage")) {
            BetSendControl.setForHome(getIntent().getBooleanExtra("for_homepage", true));
        }
        BetSendControl.inflateContent(this);
        addPageTop(BetSendControl);
        getPageControl().invalidate();
        sendControl = BetSendControl;
    }

    /**
     * 音乐挑战
     */
    private void showMusicChallenge(Intent intent) {
        getTitleBar().setTitleText(R.string.pk_music_challenge);
        ChallengeBetView challengeBetView;
        if(intent!=null){
            // The extra is cast to a raw ArrayList, and a missing extra passes null into the
            // control.
            ArrayList cl = (ArrayList) intent.getSerializableExtra("cacheFileList");
            challengeBetView = new ChallengeBetView(this, null,cl, spaceMessage);
        }else
             challengeBetView = new ChallengeBetView(this, null, null, spaceMessage);
        challengeBetView.setChallengeSet(challengeSet);
        challengeBetView.setCompeteId(competeId);
        challengeBetView.setUserAvatar(userAvatar);
        challengeBetView.setUserName(userName);
        challengeBetView.setWindowWidth(windowWidth);
        challengeBetView.setSending(sendingImage);
        challengeBetView.setShowTitle(showTitle);
        if (getIntent().hasExtra("for_homepage")){
            challengeBetView.setForHome(getIntent().getBooleanExtra("for_homepage", true));
        }
        challengeBetView.inflateContent(this);
        addPageTop(challengeBetView);
        getPageControl().invalidate();
        sendControl = challengeBetView;
    }

    /**
     * 语音挑战
     */
    private void showVoiceChallenge() {
        // Unlike the image control, the voice and video constructors take an extra argument,
        // passed here as null.
        getTitleBar().setTitleText(R.string.pk_voice_challenge);
        ChallengeVoiceSendControl ChallengeVoiceSendControl = new ChallengeVoiceSendControl(this, cacheFiles, null, spaceMessage);
        ChallengeVoiceSendControl.setChallengeSet(challengeSet);
        ChallengeVoiceSendControl.setCompeteId(competeId);
        ChallengeVoiceSendControl.setUserAvatar(userAvatar);
        ChallengeVoiceSendControl.setUserName(userName);
        ChallengeVoiceSendControl.setWindowWidth(windowWidth);
        ChallengeVoiceSendControl.setSending(sendingImage);
        ChallengeVoiceSendControl.setShowTitle(showTitle);
        if (getIntent().hasExtra("for_homepage")){
            ChallengeVoiceSendControl.setForHome(getIntent().getBooleanExtra("for_homepage", true));
        }
        ChallengeVoiceSendControl.inflateContent(this);
        // The voice control also gets this activity as click listener.
        bindClickListeners(ChallengeVoiceSendControl);
        addPageTop(ChallengeVoiceSendControl);
        getPageControl().invalidate();
        sendControl = ChallengeVoiceSendControl;
    }

    /**
     * 视频挑战
     */
    private void showVideoChallenge() {
        // Same setup as the voice challenge, but without registering a click listener on the
        // control.
        getTitleBar().setTitleText(R.string.pk_video_challenge);
        ChallengeVideoSendControl ChallengeVideoSendControl = new ChallengeVideoSendControl(this, cacheFiles, null, spaceMessage);
        ChallengeVideoSendControl.setChallengeSet(challengeSet);
        ChallengeVideoSendControl.setCompeteId(competeId);
        ChallengeVideoSendControl.setUserAvatar(userAvatar);
        ChallengeVideoSendControl.setUserName(userName);
        ChallengeVideoSendControl.setWindowWidth(windowWidth);
        ChallengeVideoSendControl.setSending(sendingImage);
        ChallengeVideoSendControl.setShowTitle(showTitle);
        if (getIntent().hasExtra("for_homepage")) {
            ChallengeVideoSendControl.setForHome(getIntent().getBooleanExtra("for_homepage", true));
        }
        ChallengeVideoSendControl.inflateContent(this);
        addPageTop(ChallengeVideoSendControl);
        getPageControl().invalidate();
        sendControl = ChallengeVideoSendControl;
    }
}
