/*
 * Shows a challenge result with a win or lose image, a sentence naming the opponent and two
 * buttons. It animates in on show and out on dismiss. Callers set the opponent name and outcome
 * before show, which rebuilds the text on every call. Outcome 0 takes the win strings and any
 * other value the lose strings. dismiss only posts the exit animation, and the window really
 * closes from that animation's end listener through dismissImmediately.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.AppHelper;

/**
 * 批战结果对话框
 */
public class ChallengeResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept to inflate the layout, load strings and load animations.
     */
    private Context context;
    private View contentView;
    private ImageView expressionView;
    private TextView resultView;
    private TextView okButton;
    private TextView cancelButton;

    private String opponentName;
    private int outcome;

    /**
     * Used by dismiss to post the exit animation.
     */
    private Handler handler = new Handler();

    public ChallengeResultDialog(Context context) {
        super(context, com.teltano.loochadroid.R.style.CustomDialog_NoFrame);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_challenge_result, null);
        setContentView(contentView);
        bindViews();
    }

    private void bindViews() {
        expressionView = (ImageView) contentView.findViewById(R.id.id_expression);
        resultView = (TextView) contentView.findViewById(R.id.id_result);
        okButton = (TextView) contentView.findViewById(R.id.id_ok);
        cancelButton = (TextView) contentView.findViewById(R.id.id_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setOutcome(int outcome) {
        this.outcome = outcome;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_ok) {
            // On a win, OK shows a toast and leaves the dialog open; only the cancel button closes
            // it.
            if (outcome == 0) {
                AppHelper.showToastWithType(getContext().getString(R.string.str_despise_success), Toast.LENGTH_SHORT, 1);
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void show() {
        // super.show runs first because it triggers onCreate on the first showing, which binds the
        // views filled in below.
        super.show();
        if (TextUtils.isEmpty(opponentName)) {
            // A null name becomes "" so its length can be used for the span.
            opponentName = "";
        }
        String text;
        String prefix;
        int expressionResId;
        int buttonTextId;
        if (outcome == 0) {
            text = context.getString(R.string.str_game_challenge_win, opponentName);
            // prefix is the unformatted string; only the position of its first space is taken from
            // it.
            prefix = context.getString(R.string.str_game_challenge_win);
            expressionResId = R.drawable.ic_challenge_result_win;
            buttonTextId = R.string.str_game_challenge_despise;
        } else {
            text = context.getString(R.string.str_game_challenge_lose, opponentName);
            prefix = context.getString(R.string.str_game_challenge_lose);
            expressionResId = R.drawable.ic_challenge_result_lose;
            buttonTextId = R.string.str_game_challenge_again;
        }
        expressionView.setImageResource(expressionResId);
        int index = prefix.indexOf(" ");

        Spannable spannable = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFFF0000"));
        // Colors the text from the prefix's first space for name length plus one characters. With
        // the space at index 4 and name "Ann", indices 4 to 7 are colored: the space and the three
        // letters, which matches the name when it is inserted right after that space.
        spannable.setSpan(span, index, index + opponentName.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resultView.setText(spannable);
        okButton.setText(buttonTextId);

        // The enter animation replays on every show.
        Animation scheduleAnimation = AnimationUtils.loadAnimation(context, R.anim.share_dialog_flide_in_anim);
        contentView.startAnimation(scheduleAnimation);
    }

    @Override
    public void dismiss() {
        // The window stays open until the exit animation ends, and each call posts its own
        // animation run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Animation scheduleAnimation = AnimationUtils.loadAnimation(context, R.anim.share_dialog_flide_out_anim);
                contentView.startAnimation(scheduleAnimation);
                scheduleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismissImmediately();
                    }
                });
            }
        });
    }

    /**
     * Calls Dialog.dismiss directly, skipping the animated override above, to close the window.
     */
    private void dismissImmediately() {
        super.dismiss();
    }
}
