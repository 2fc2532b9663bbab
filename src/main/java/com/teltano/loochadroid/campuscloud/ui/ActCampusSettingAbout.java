/*
 * Shows the about screen: fills the version line from the app name and version name, makes links
 * in the description tappable, and opens the legal page when the legal entry is tapped.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.utils.AppHelper;

public class ActCampusSettingAbout extends SlidingContentActivity implements View.OnClickListener {
    private View contentView;
    private View legalView;
    private TextView versionView;
    private TextView descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.str_settings_about_app);
        contentView = getLayoutInflater().inflate(R.layout.layout_campus_setting_about, null);
        legalView = contentView.findViewById(R.id.id_campus_legal_statement);
        legalView.setOnClickListener(this);
        // The legal entry gets its click listener but is hidden right away, so onClick can only
        // fire if something makes it visible again.
        legalView.setVisibility(View.GONE);
        versionView = (TextView) contentView.findViewById(R.id.setting_about_software_version);
        descView = (TextView) contentView.findViewById(R.id.id_campus_desc);
        // The version format string takes two arguments: the app name and the version name from
        // AppHelper.
        String versionStr = getString(R.string.setting_about_version,getString(R.string.app_name),AppHelper.getVersionName(this));
        versionView.setText(versionStr);
        // Link spans in the description respond to taps only with LinkMovementMethod set.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        setBody(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_campus_legal_statement:
                Intent statement = new Intent(this, ActCampusAboutLegal.class);
                startActivity(statement);
                break;
        }
    }
}
