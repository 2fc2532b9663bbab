/*
 * Dialog that shows one vote option's avatar, name, faculty and poll count and lets the user vote
 * for it or decline. The constructor wraps a header and a body view in a PageContentControl, pads
 * it according to screen density, and wires the two buttons. setVoteData only stores values and
 * refreshView copies them to the views, so callers set the data and then refresh before showing.
 * After dismissal, getResult returns optionValue if the vote button was pressed and an empty
 * string otherwise.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.ui.control.PageContentControl;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.utils.AppLogger;

public class VoteDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = VoteDialog.class.getSimpleName();
    private UserAvatarLoadableImageView avatarView;
    private TextView nameView;
    private TextView facultyView;
    private TextView pollCountView;
    private Button voteButton;
    private Button notVoteButton;

    private String optionValue;
    private String avatarUrl;
    private String userName;
    private int pollCount;
    private String faculty;
    /**
     * Starts as an empty string because the constructor calls refreshView, and stays empty unless
     * the vote button sets it.
     */
    private String result;

    public VoteDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);

        final View headView = LayoutInflater.from(context).inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_campus_head_group_label, null);
        final View bodyView = LayoutInflater.from(context).inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_vote_dialog_body, null);

        // density is the display scale factor, such as 1.0, 1.5 or 2.0.
        final float scale = context.getResources().getDisplayMetrics().density;
        int paddingTop = 0, paddingBottom = 0;
        int screen = context.getResources().getDisplayMetrics().widthPixels;

        // Thresholds pick fixed pixel paddings: density 2.0 or more gives 220 top and 350 bottom,
        // 1.5 gives 100 and 180, 1.0 gives 50 and 90, and below 1.0 both stay 0. setPadding takes
        // raw pixels, so these values are not scaled further.
        if ((scale - 2.0) >= 0) {
            paddingTop = 220;
            paddingBottom = 350;
        } else if ((scale - 1.5) >= 0) {
            paddingTop = 100;
            paddingBottom = 180;
        } else if ((scale - 1.0) >= 0) {
            paddingTop = 50;
            paddingBottom = 90;
        }
        AppLogger.debug(TAG, "bottomPadding is: ", paddingBottom);

        PageContentControl pageContentControl = new PageContentControl(context);
        pageContentControl.setPadding(0, paddingTop, 0, paddingBottom);
        pageContentControl.onHeadViewAttached(headView);
        pageContentControl.addBody(bodyView);
        // Width is the full screen width in pixels and height matches the parent.
        setContentView(pageContentControl, new ViewGroup.LayoutParams(screen, ViewGroup.LayoutParams.MATCH_PARENT));
        initHeader(headView);
        initBody(bodyView);
        // This first refresh runs before any setVoteData, so the views start with null text and a
        // poll count of 0 until refreshView is called again.
        refreshView();
    }

    private void initHeader(View headView) {
        final View homeView = headView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_head_home);
        final TextView titleView = (TextView) headView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_head_title);
        // The home view is made INVISIBLE so it keeps its space in the header, while the other
        // header view is GONE and takes none.
        homeView.setVisibility(View.INVISIBLE);
        headView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_head_other).setVisibility(View.GONE);
        titleView.setText(com.teltano.loochadroid.campuscloud.R.string.str_vote);
    }

    private void initBody(View bodyView) {
        avatarView = (UserAvatarLoadableImageView) bodyView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_loocha_item_avatar);
        nameView = (TextView) bodyView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_txt_name);
        facultyView = (TextView) bodyView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_txt_faculty);
        pollCountView = (TextView) bodyView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_poll_count);
        voteButton = (Button) bodyView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_btn_vote);
        notVoteButton = (Button) bodyView.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_btn_not_vote);
        bindClickListeners(voteButton, notVoteButton);
    }

    private void bindClickListeners(View... actions) {
        for (View action : actions) {
            action.setOnClickListener(this);
        }
    }

    public void refreshView() {
        // Each refresh clears result, so refreshing after the user has voted discards that choice.
        result = "";
        avatarView.loadImage(avatarUrl);
        nameView.setText(userName);
        facultyView.setText(faculty);
        pollCountView.setText(String.valueOf(pollCount));
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only the vote button stores optionValue as the result.
        switch (v.getId()) {
            case com.teltano.loochadroid.campuscloud.R.id.id_btn_vote:
                result = optionValue;
                dismiss();
                break;

            case com.teltano.loochadroid.campuscloud.R.id.id_btn_not_vote:
                result = "";
                dismiss();
                break;

            default:
                break;

        }
    }

    /**
     * Nothing on screen changes until refreshView is called.
     */
    public void setVoteData(String optionValue, String avatarUrl, String userName, int pollCount, String faculty) {
        this.optionValue = optionValue;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.pollCount = pollCount;
        this.faculty = faculty;
    }

    public String getResult() {
        return result;
    }
}
