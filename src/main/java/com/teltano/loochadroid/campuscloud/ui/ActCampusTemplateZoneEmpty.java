/*
 * Lists the zones under one TelecomZone passed in the launch intent and lets the user drill down.
 * Picking a started zone opens ActCampusTemplateHome, and picking one that has not started reopens
 * this same page for that zone, carrying type, template and subtitle along. showLoading builds the
 * CampusTemplateZonesTran list once and adds it to the page. The lifecycle callbacks forward
 * onHide, pause and onShow to that list whenever it exists.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateZonesTran;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * @ClassName: ActCampusTemplateZoneEmpty
 * @Description: 赛区列表页
 */
public class ActCampusTemplateZoneEmpty extends SecondaryPageActivity implements AdapterView.OnItemClickListener {
    private CampusTemplateZonesTran zones;
    private TelecomZone telecomZone;
    private String type;
    private int template;
    private String subTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // subTitle is read only together with the zone info, so without "telecom_zone_info" both
        // stay null.
        if (getIntent().hasExtra("telecom_zone_info")) {
            telecomZone = (TelecomZone) getIntent().getSerializableExtra("telecom_zone_info");
            subTitle = getIntent().getStringExtra("sub_title");
        }
        type = getIntent().getStringExtra("type");
        template = getIntent().getIntExtra("_template", 2);
        // Without a zone the page calls finish, yet creation still continues through
        // super.onCreate.
        if (telecomZone == null) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View applyExitAnimation() {
        // Sets the page title from the "title" extra, or from the default resource when that extra
        // is empty, and returns null.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            getPageControl().setTitleText(R.string.top_ten_default_title);
        } else {
            getPageControl().setTitleText(title);
        }
        return null;
    }

    @Override
    protected void showLoading() {
        // The null check keeps the list from being built and added twice if showLoading runs
        // again.
        if (zones == null) {
            zones = new CampusTemplateZonesTran(this);
            zones.setTelecomZone(telecomZone);
            zones.setType(type);
            zones.setActivityTitle(subTitle);
            zones.setTemplate(template);
            zones.inflateContent(this);
            zones.setItemClickListener(this);
            addPageView(zones);
            // The cast assumes addPageView gave the list RelativeLayout params, and the top margin
            // is then set on that object in place.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zones.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.list_padding);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle forward is guarded because zones is created only in showLoading and may
        // still be null.
        if (zones != null) {
            zones.onHide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (zones != null) {
            zones.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (zones != null) {
            zones.onShow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the control's zone list, and id is sent as the activity id string, so
        // id 57 becomes "57".
        if (zones != null) {
            TelecomZone zone = zones.getZone(position);
            if (zone != null) {
                // A started zone opens its home page through CampusActivityManager.startIfAllowed.
                // Otherwise this page is pushed again with the chosen zone, its area name as title
                // and the same subtitle, so nested zones are walked one level per page.
                if (zone.start_flag) {
                    Intent intent = new Intent(this, ActCampusTemplateHome.class);
                    intent.putExtra("activity_id", String.valueOf(id));
                    intent.putExtra("type", type);
                    intent.putExtra("title", subTitle);
                    intent.putExtra("_template", template);
                    CampusActivityManager.startIfAllowed(this, intent);
                } else {
                    Intent intent = new Intent(this, ActCampusTemplateZoneEmpty.class);
                    intent.putExtra("telecom_zone_info", zone);
                    intent.putExtra("type", type);
                    intent.putExtra("_template", template);
                    intent.putExtra("title", zone.area_name);
                    intent.putExtra("sub_title", subTitle);
                    startActivity(intent);
                }
            }
        }
    }
}
