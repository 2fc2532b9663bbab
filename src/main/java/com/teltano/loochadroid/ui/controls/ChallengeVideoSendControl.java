/*
 * Turns the video publish control into a challenge form that must carry a bet before it can be
 * published. Callers set challengeSet and competeId before inflateContent runs, because
 * inflateContent reads both: one labels the publish button and the other tags the message. The
 * add-tags view is reused as the bet picker. Its click opens the bet dialog, onBetSelected stores
 * the chosen score, and the publish click refuses to go on until that score is positive, then
 * writes it into spaceMessage.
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

public class ChallengeVideoSendControl extends VideoSendControl{
    public ChallengeVideoSendControl(Context context, ArrayList<SyncFileCache> cacheFileList, ArrayList<SyncFileCache> videoFileList, SpaceMessage spaceMessage) {
        super(context, cacheFileList, videoFileList, spaceMessage);
    }

    @Override
    public void inflateContent(Context context) {
        // Set before super.inflateContent so the parent already sees challenge mode while it
        // builds its views.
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_campus_publish:
                // betScore starts at 0 and only changes when a confirmed dialog choice arrives, so
                // publishing without a bet shows a toast and stops here.
                if (betScore <= 0) {
                    AppHelper.showToastWithType(getContext().getString(R.string.please_bet), 0, 1);
                    return;
                }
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
        // Only a dialog that is still showing is handled; a cancelled choice (sure false) keeps
        // the previous bet and label.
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
