/*
 * Runs a one-tap network check and shows its progress. The button disables itself, hides the three
 * result texts and asks WifiTestTask to start. The task reports back through the CounterView
 * callbacks. setCountText marks one of six step rows. setEnabled shows the one-key result, with
 * the task's error message on failure. setVisible shows the overall result and enables the button
 * again. onRetry binds the views once, after the body layout is set.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.TitledView;
import com.teltano.loochadroid.campuscloud.presenter2.WifiTestTask;
import com.teltano.loochadroid.campuscloud.view.CounterView;

public class ActTestChinacnWifi extends SlidingContentActivity<TitledView<CounterView>> implements View.OnClickListener, CounterView {
    private Button oneKeyButton;

    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private View line5;
    private View line6;

    private TextView oneKeyResultView;
    private TextView allResultView;
    private TextView errorResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_test_chinacn_wifi);
        setPresenter(new WifiTestTask());
        setTitleResId(R.string.str_one_key_test_title);
        onRetry();
    }

    /**
     * Scrolls the content back to the top and caches the button, the six step rows and the three
     * result texts; in this class it is only called from onCreate.
     */
    private void onRetry() {
        ((ScrollView) findViewById(R.id.id_temp_line1)).smoothScrollTo(0, 0);
        oneKeyButton = (Button) findViewById(R.id.id_one_key_test);
        oneKeyButton.setOnClickListener(this);

        line1 = findViewById(R.id.id_line1);
        line2 = findViewById(R.id.id_line2);
        line3 = findViewById(R.id.id_line3);
        line4 = findViewById(R.id.id_line4);
        line5 = findViewById(R.id.id_line5);
        line6 = findViewById(R.id.id_line6);

        oneKeyResultView = (TextView) findViewById(R.id.id_check_result_one_key_online);
        allResultView = (TextView) findViewById(R.id.id_check_result_all);
        errorResultView = (TextView) findViewById(R.id.id_check_result_error);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_one_key_test) {
            /**
             * 测试中
             * */
            oneKeyButton.setEnabled(false);
            allResultView.setVisibility(View.GONE);
            oneKeyResultView.setVisibility(View.GONE);
            errorResultView.setVisibility(View.GONE);
            getPresenter().startTest();
        }
    }

    /**
     * Reports the overall result and is the only place that enables the button again, so each run
     * has to end with this call to allow another test.
     */
    @Override
    public void setVisible(boolean success) {
        oneKeyButton.setEnabled(true);
        if (success) {
            allResultView.setBackgroundResource(R.drawable.bg_check_wifi_success);
            allResultView.setText(R.string.test_all_success);
            allResultView.setTextColor(Color.parseColor("#7bd2d6"));
        } else {
            allResultView.setBackgroundResource(R.drawable.bg_check_wifi_fail);
            allResultView.setText(R.string.test_all_fail);
            allResultView.setTextColor(Color.parseColor("#e54d5b"));
        }
        allResultView.setVisibility(View.VISIBLE);
    }

    /**
     * On failure the error text shows whatever getErrorMessage returns at that moment; on success
     * the error text is hidden again.
     */
    @Override
    public void setEnabled(boolean success) {
        if (success) {
            oneKeyResultView.setBackgroundResource(R.drawable.bg_check_wifi_success);
            oneKeyResultView.setText(R.string.test_one_key_success);
            oneKeyResultView.setTextColor(Color.parseColor("#7bd2d6"));
            errorResultView.setVisibility(View.GONE);
        } else {
            oneKeyResultView.setBackgroundResource(R.drawable.bg_check_wifi_fail);
            oneKeyResultView.setText(R.string.test_one_key_fail);
            oneKeyResultView.setTextColor(Color.parseColor("#e54d5b"));
            errorResultView.setVisibility(View.VISIBLE);
            errorResultView.setText(getPresenter().getErrorMessage());
        }
        oneKeyResultView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCount(int count, int type) {
        // Passing null text keeps the row's current label.
        setCountText(count, type, null);
    }

    /**
     * count selects the row from 0 to 5. Any other value leaves view null and no row is updated.
     * type 0 means success, 1
     * failure, 3 cleared, and any other value shows an animated checking icon.
     */
    @Override
    public void setCountText(int count, int type, CharSequence text) {
        View view = null;
        if (count == 0) {
            view = line1;
        } else if (count == 1) {
            view = line2;
        } else if (count == 2) {
            view = line3;
        } else if (count == 3) {
            view = line4;
        } else if (count == 4) {
            view = line5;
        } else if (count == 5) {
            view = line6;
        }

        if (view != null) {
            if (type == 0) {
                view.findViewById(R.id.id_test_point).setBackgroundResource(R.drawable.bg_test_wifi_point_success);
                view.findViewById(R.id.id_test_result).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.id_test_result)).setImageResource(R.drawable.ic_check_wifi_success);
            } else if (type == 1) {
                view.findViewById(R.id.id_test_point).setBackgroundResource(R.drawable.bg_test_wifi_point_fail);
                view.findViewById(R.id.id_test_result).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.id_test_result)).setImageResource(R.drawable.ic_check_wifi_fail);
            } else if (type == 3) {
                // Type 3 clears the dot and hides the icon with INVISIBLE, so the icon keeps its
                // space in the row.
                view.findViewById(R.id.id_test_point).setBackgroundResource(R.color.transparent);
                view.findViewById(R.id.id_test_result).setVisibility(View.INVISIBLE);
            } else {
                // Any other type, e.g. 2, builds a new animated drawable from bg_checking and
                // starts it at once; every such call creates its own drawable.
                com.animated.drawable.lib.core.AnimatedResourceDrawable drawable =
                        new com.animated.drawable.lib.core.AnimatedResourceDrawable(getResources(), R.drawable.bg_checking);
                view.findViewById(R.id.id_test_point).setBackgroundResource(R.color.transparent);
                view.findViewById(R.id.id_test_result).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.id_test_result)).setImageDrawable(drawable);
                drawable.start();
            }
            // Null or empty text leaves the row's label unchanged.
            if (!TextUtils.isEmpty(text)) {
                ((TextView) view.findViewById(R.id.id_test_content)).setText(text);
            }
        }
    }


}
