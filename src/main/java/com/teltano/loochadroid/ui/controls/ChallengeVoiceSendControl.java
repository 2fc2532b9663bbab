/*
 * Applies the same challenge flow as the video variant on top of the voice control: the add-tags
 * view becomes a bet picker, publishing needs a positive bet, and competeId is copied into
 * spaceMessage during inflateContent. challengeSet and competeId must be set before
 * inflateContent, since it reads them to pick the publish label. This class also replaces the
 * voice control's publish rule with one that always requires a picture.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class ChallengeVoiceSendControl extends VoiceSendControl {

    public ChallengeVoiceSendControl(Context context, ArrayList<SyncFileCache> cacheFileList, ArrayList<SyncFileCache> cacheVoiceList, SpaceMessage spaceMessage) {
        super(context, cacheFileList, cacheVoiceList, spaceMessage);
    }


    @Override
    public void inflateContent(Context context) {
        // Challenge mode is switched on before the parent inflates, so the parent builds its views
        // in that mode.
        setChallengeState(true);
        super.inflateContent(context);
        addTagsView.setVisibility(VISIBLE);
        addTagsView.setText(R.string.bet_score);
        addTagsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit,0,0,0);
        if (challengeSet){
            publishButton.setText(R.string.set_challenge);
        }else {
            publishButton.setText(R.string.accept_challenge);
        }
        if (!StringUtils.isBlank(competeId)){
            spaceMessage.setCompeteId(competeId);
        }
    }

    @Override
    protected int getInputLimit() {
        return 50;
    }

    private boolean challengeSet;
    public void setChallengeSet(boolean challengeSet) {
        this.challengeSet = challengeSet;
    }
    private String competeId;
    public void setCompeteId(String competeId) {
        this.competeId = competeId;
    }
    private int betScore = 0;

    @Override
    protected void beginLeftSwitch() {
        boolean enablePublish = false;
        // Publish needs a picture in cacheFileList and, in addition, either setting the challenge
        // or an existing recording. For example, accepting a challenge with a picture but no
        // recording leaves the button disabled, and setting one with a recording but no picture
        // does too.
        if ((challengeSet || (voiceList != null && !voiceList.isEmpty())) && !(cacheFileList == null || cacheFileList.isEmpty()))
            enablePublish = true;
        if (enablePublish) {
            publishButton.setEnabled(true);
            publishButton.setClickable(true);
            publishButton.setTextColor(getResources().getColor(R.color.button_text_color));
        } else {
            publishButton.setEnabled(false);
            publishButton.setClickable(false);
            publishButton.setTextColor(getResources().getColor(R.color.text_disable));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_campus_publish:
                // betScore stays 0 until a confirmed dialog choice arrives, so publishing without
                // a bet only shows a toast.
                if (betScore <= 0){
                    AppHelper.showToastWithType(getContext().getString(R.string.please_bet),0, 1);
                    return;
                }
                // The bet is written into the message only after it passes the check, right before
                // showEmpty2 continues the publish.
                spaceMessage.setBet_score(betScore);
                showEmpty2();
                break;
            case R.id.id_add_tags:
                getBetDialog().show();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onBetSelected(boolean sure, int radioGroupChecked, int input) {
        // Only a dialog still on screen is handled; when sure is false the earlier bet and label
        // stay.
        if (betDialog != null && betDialog.isShowing()){
            betDialog.dismiss();
            if (sure){
                betScore = input;
                addTagsView.setText(String.valueOf(input));
            }
        }
    }

    @Override
    protected void setEditHint(EditText editText) {
        editText.setHint(R.string.pk_article_describe_hint);
    }
}
