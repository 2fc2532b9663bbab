/*
 * Challenge image pair for the home screen. It frames leftImage and rightImage with padding and a
 * picture-frame background, and splits the middle gap between the two images.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;

public class HomeChallengeImageView extends ChallengeImageView {
    public HomeChallengeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeChallengeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeChallengeImageView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);
        // The padding keeps the picture inside the frame background, which is drawn across the
        // whole view.
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_challenge_padding);
        leftImage.setPadding(padding, padding, padding, padding);
        rightImage.setPadding(padding, padding, padding, padding);

        leftImage.setBackgroundResource(R.drawable.bg_picture_frame);
        rightImage.setBackgroundResource(R.drawable.bg_picture_frame);
    }

    @Override
    protected LinearLayout.LayoutParams getLeftParams() {
        // Each side gets half of the middle gap, so a 20px gap becomes a 10px right margin here
        // and a 10px left margin on the right image. Integer division drops an odd pixel, so a
        // 21px gap also gives 10 and 10.
        int dimen_middle = getResources().getDimensionPixelSize(R.dimen.dimen_challenge_middle);
        dimen_middle = dimen_middle / 2;
        LinearLayout.LayoutParams localLayoutParams = super.getLeftParams();
        localLayoutParams.setMargins(0, 0, dimen_middle, 0);
        return localLayoutParams;
    }

    /**
     * Mirror of getLeftParams, with the half gap on the left side instead.
     */
    @Override
    protected LinearLayout.LayoutParams getRightParams() {
        int dimen_middle = getResources().getDimensionPixelSize(R.dimen.dimen_challenge_middle);
        dimen_middle = dimen_middle / 2;
        LinearLayout.LayoutParams localLayoutParams = super.getLeftParams();
        localLayoutParams.setMargins(dimen_middle, 0, 0, 0);
        return localLayoutParams;
    }
}
