/*
 * Lets the user choose when micro videos play: always, on Wi-Fi only, or never. The choice is
 * stored in LoochaSettings as local application mode 2, 1 or 0. onCreate sets the layout, and
 * onRetry then finds the radio buttons, sets the listener and checks the stored mode.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;

public class ActMicroVideoSetting  extends SlidingContentActivity implements RadioGroup.OnCheckedChangeListener
{
    private RadioGroup optionGroup;
    private RadioButton playAlwaysRadio;
    private RadioButton playWifiRadio;
    private RadioButton playNeverRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_campus_micro_setting);
        setTitleResId(R.string.str_micro_video);
        onRetry();
    }

    private void onRetry()
    {
        optionGroup = (RadioGroup) findViewById(R.id.id_micro_video_group);
        playAlwaysRadio = (RadioButton) findViewById(R.id.id_video_play_check);
        playWifiRadio = (RadioButton)findViewById(R.id.id_video_play_wifi_check);
        playNeverRadio = (RadioButton)findViewById(R.id.id_video_play_never_check);
        optionGroup.setOnCheckedChangeListener(this);
        // The listener is already set, so checking the stored mode calls onCheckedChanged, which
        // writes back the same value. A mode other than 0 to 2 leaves every button unchecked.
        isLoggedIn();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each choice is saved as soon as it is checked, with no confirm step.
        if (checkedId == R.id.id_video_play_check)
            LoochaSettings.setLocalApplicationMode(2);
        else if (checkedId == R.id.id_video_play_wifi_check)
            LoochaSettings.setLocalApplicationMode(1);
        else if (checkedId == R.id.id_video_play_never_check)
            LoochaSettings.setLocalApplicationMode(0);
    }

    private void isLoggedIn()
    {
        switch (LoochaSettings.getLocalApplicationMode())
        {
            case 2:
                playAlwaysRadio.setChecked(true);
                break;
            case 1:
                playWifiRadio.setChecked(true);
                break;
            case 0:
                playNeverRadio.setChecked(true);
                break;
        }
    }
}
