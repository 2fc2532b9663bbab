/*
 * Shows the legal statement screen: inflates its layout, fills the version line from a format
 * string with the app name and version name, makes links in the description clickable, and sets
 * the result as the page body.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.utils.AppHelper;

/**
 * Description: 软件声明
 */
public class ActCampusAboutLegal extends SlidingContentActivity {

    private View rootView;
    private TextView descView;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.legal_statement);
        rootView = getLayoutInflater().inflate(R.layout.layout_campus_about_legal, null);
        versionView = (TextView) rootView.findViewById(R.id.setting_about_software_version);
        descView = (TextView) rootView.findViewById(R.id.id_campus_desc);
        String versionStr = getString(R.string.setting_about_version, getString(R.string.app_name), AppHelper.getVersionName(this));
        versionView.setText(versionStr);
        // Without a LinkMovementMethod, links in the text would not respond to taps.
        descView.setMovementMethod(LinkMovementMethod.getInstance());

        setBody(rootView);
    }


}
