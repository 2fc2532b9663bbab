/*
 * Composes a challenge post whose publish step is gated on a chosen bet score. inflateContent
 * turns the tag button into a bet-score picker and labels the publish button from challengeSet.
 * onBetSelected stores the score picked in the dialog, and onClick copies it into spaceMessage
 * before sendToServer. setChallengeSet and setCompeteId only take effect if called before
 * inflateContent, because both values are read there.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

/**
 * 游戏击败他
 *
 */
public class ChallengeBetView extends MusicSendControl {
    /**
     * 设置擂主或应战
     */
    private boolean challengeSet;
    /**
     * 投注分数
     */
    private int betScore = 0;
    /**
     * Copied into spaceMessage during inflateContent only when not blank, so a blank or null id
     * leaves the message's compete id untouched.
     */
    private String competeId;

    public ChallengeBetView(Context context, ArrayList<SyncFileCache> pCache, ArrayList<SyncFileCache> phoCache, SpaceMessage spaceMessage) {
        super(context, pCache, phoCache, spaceMessage);
    }


    @Override
    protected int getInputLimit() {
        return 50;
    }

    @Override
    public void inflateContent(Context context) {
        setChallengeState(true);
        super.inflateContent(context);
        addTagsView.setVisibility(View.VISIBLE);
        addTagsView.setText(R.string.bet_score);
        addTagsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit, 0, 0, 0);
        // Read once at inflation, so calling setChallengeSet afterwards does not relabel the
        // button.
        if (challengeSet) {
            publishButton.setText(R.string.set_challenge);
        } else {
            publishButton.setText(R.string.accept_challenge);
        }
        if (!StringUtils.isBlank(competeId)) {
            spaceMessage.setCompeteId(competeId);
        }
    }

    public void setChallengeSet(boolean challengeSet) {
        this.challengeSet = challengeSet;
    }

    public void setCompeteId(String competeId) {
        this.competeId = competeId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_campus_publish:
                // betScore starts at 0 and only changes through onBetSelected with betStatus true,
                // so publishing before a pick shows a toast and sends nothing.
                if (betScore <= 0) {
                    AppHelper.showToastWithType(getContext().getString(R.string.please_bet), Toast.LENGTH_SHORT, 1);
                    return;
                } else {
                    spaceMessage.setBet_score(betScore);
                }
                sendToServer();
                break;
            case R.id.id_add_tags:
                getBetDialog().show();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onBetSelected(boolean betStatus, int selectItemPosition, int betScore) {
        // A selection only counts while the dialog is still showing; a false betStatus dismisses
        // the dialog but keeps the previous score and label.
        if (betDialog != null && betDialog.isShowing()) {
            betDialog.dismiss();
            if (betStatus) {
                this.betScore = betScore;
                addTagsView.setText(String.valueOf(betScore));
            }
        }
    }

    @Override
    protected void setEditHint(EditText editText) {
        editText.setHint(R.string.pk_article_describe_hint);
    }
}
