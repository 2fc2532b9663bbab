/*
 * Shows a level as a text label plus a row of icon images drawn inside a single TextView.
 * updateLevel stores the level. It then either starts a repeating fade on the label showing "Up"
 * or shows the formatted level text. Finally it turns level + 1 into one or two icon indices. Each
 * index becomes an ImageSpan laid over one placeholder character of the icon text, so the icon
 * count and the text length must match.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

import java.util.ArrayList;
import java.util.List;

public class LevelView extends LinearLayout {

    private TextView levelText;
    private TextView levelIconView;
    private int level;
    /**
     * Holds twenty icons, indexed from 0. Any computed index past the end uses the last icon.
     */
    private int[] levelIconIds = { R.drawable.ic_level_1, R.drawable.ic_level_2, R.drawable.ic_level_3, R.drawable.ic_level_4,
            R.drawable.ic_level_5, R.drawable.ic_level_6, R.drawable.ic_level_7,
            R.drawable.ic_level_8, R.drawable.ic_level_9, R.drawable.ic_level_10, R.drawable.ic_level_11, R.drawable.ic_level_12,
            R.drawable.ic_level_13, R.drawable.ic_level_14, R.drawable.ic_level_15, R.drawable.ic_level_16, R.drawable.ic_level_17,
            R.drawable.ic_level_18, R.drawable.ic_level_19, R.drawable.ic_level_20 };
    /**
     * Each icon stands for three steps of level + 1; the remainder picks how many icons are shown
     * and which ones.
     */
    private int levelsPerIcon = 3;

    public LevelView(Context context) {
        super(context);
        initViews(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.level_view, this, true);
        levelText = (TextView) findViewById(R.id.id_campus_level_txt);
        levelIconView = (TextView) findViewById(R.id.id_campus_level_icon);
    }

    public void setLevel(int level) {
        updateLevel(level, false);
    }

    /**
     * When upgrade is true, the label shows "Up" and keeps blinking until showLevelText clears the
     * animation. In every case the icons are rebuilt from the new level.
     */
    public void updateLevel(int level, boolean upgrade) {
        this.level = level;
        if (levelText != null) {
            if (upgrade) {
                startBlinking();
            } else {
                showLevelText();
            }
        }
        if (levelIconView != null) {
            // The one is added before the division, so level 0 gives value 1 and, after the steps
            // below, a single icon at index 0.
            List<Integer> values = getLevelIconValues(this.level + 1);
            SpannableString spannable = new SpannableString(buildIconText(values));
            for (int i = 0; i < values.size(); i++) {
                int index = values.get(i);
                // Clamps large levels to the last icon. For example, level 80 gives value 81,
                // which gives index 27, and 27 is shown as index 19.
                if (index >= levelIconIds.length) {
                    index = levelIconIds.length - 1;
                }
                int resourceId = levelIconIds[index];
                Drawable drawable = getResources().getDrawable(resourceId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable);
                // Span i covers only character i of the "#" text, replacing that placeholder with
                // the drawable.
                spannable.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            levelIconView.setText(spannable);
        }
    }

    public void startBlinking() {
        if (levelText != null) {
            levelText.startAnimation(getBlinkAnimation());
            // The blink starts before the text changes, so the "Up" text fades from the start.
            levelText.setText("Up");
        }
    }

    public void showLevelText() {
        if (levelText != null) {
            levelText.clearAnimation();
            levelText.setText(getContext().getString(R.string.level_x, String.valueOf(level)));
        }
    }

    private Animation getBlinkAnimation() {
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(1000);
        blink.setInterpolator(new LinearInterpolator());
        // A repeat count of -1 repeats forever, so this fade from full to 20% opacity over one
        // second runs until clearAnimation.
        blink.setRepeatCount(-1);
        blink.setRepeatMode(Animation.RESTART);
        return blink;
    }

    /**
     * Traces: value 3 gives [1]; value 4 gives [1, 0]; value 5 gives [1, 1]; value 1 gives [0],
     * because the second index would be -1 and is skipped.
     */
    private List<Integer> getLevelIconValues(int value) {
        List<Integer> list = new ArrayList<Integer>();
        int iconValue = value / levelsPerIcon;
        list.add(iconValue);
        switch (value % levelsPerIcon) {
        case 1:
            int sub = iconValue - 1;
            // At iconValue 10 the second icon repeats index 10 instead of using 9, so value 31
            // gives [10, 10].
            if (iconValue == 10) {
                list.add(10);
            } else if (sub >= 0) {
                list.add(sub);
            }
            break;
        case 2:
            list.add(iconValue);
            break;
        }
        return list;
    }

    /**
     * Builds one "#" placeholder per icon index for the ImageSpans to cover.
     */
    private String buildIconText(List<Integer> list) {
        StringBuffer sb = new StringBuffer();
        for (int val : list) {
            sb.append("#");
        }
        return sb.toString();
    }
}
