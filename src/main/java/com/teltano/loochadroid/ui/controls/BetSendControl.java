/*
 * Builds the post editor for a bet or challenge message on top of the news editor. It turns the
 * tags button into a bet picker and the publish button into set or accept challenge. The caller
 * sets challengeSet and competeId before inflateContent, which reads them. The bet dialog reports
 * back through onBetSelected, which stores the stake that the publish click requires before it
 * sends.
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

public class BetSendControl extends NewsSendControl {
    private String competeId;
    /**
     * Stake chosen in the bet dialog. It stays 0 until a selection is confirmed, and publishing is
     * refused while it is 0 or below.
     */
    private int betScore = 0;
    private boolean challengeSet;

    public BetSendControl(Context context, ArrayList<SyncFileCache> list, SpaceMessage message) {
        super(context, list, message);
    }

    @Override
    public void inflateContent(Context context) {
        setChallengeState(true);
        super.inflateContent(context);
        addTagsView.setVisibility(View.VISIBLE);
        addTagsView.setText(R.string.bet_score);
        addTagsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit, 0, 0, 0);
        //设置挑战or应战
        if (challengeSet) {
            publishButton.setText(R.string.set_challenge);
        } else {
            publishButton.setText(R.string.accept_challenge);
        }
        // Copies competeId only when it is non-blank, so an unset id leaves whatever the message
        // already holds.
        if (!StringUtils.isBlank(competeId)) {
            spaceMessage.setCompeteId(competeId);
        }
    }

    @Override
    protected int getInputLimit() {
        return 50;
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
                // Checks run in order, stake first and then pictures. An empty picture list blocks
                // publishing, but a null list falls through to the send.
                if(betScore <= 0){
                    AppHelper.showToastWithType(getContext().getString(R.string.please_bet), Toast.LENGTH_SHORT, 1);
                } else if (cacheFileList != null && cacheFileList.size() == 0) {
                    AppHelper.showToastWithType(getContext().getString(R.string.please_add_pic), Toast.LENGTH_SHORT, 1);
                } else {
                    spaceMessage.setBet_score(betScore);
                    sendToServer();
                }
                break;
            case R.id.id_add_tags:
                // The tags button opens the bet dialog instead of tag selection.
                getBetDialog().show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onBetSelected(boolean ok, int pos, int coin) {
        // Ignores callbacks when the dialog is not showing. A cancelled selection (ok false) only
        // closes the dialog and keeps the previous stake. Choosing 20 sets betScore to 20 and
        // labels the button "20".
        if (betDialog != null && betDialog.isShowing()) {
            betDialog.dismiss();
            if (ok) {
                betScore = coin;
                addTagsView.setText(coin + "");
            }
        }
    }

    @Override
    protected void setEditHint(EditText editText) {
        editText.setHint(R.string.pk_article_describe_hint);
    }
}
