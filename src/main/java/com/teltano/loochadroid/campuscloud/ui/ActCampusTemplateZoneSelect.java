/*
 * Shows the zone selection list and returns a choice to its caller. Tapping a started zone
 * finishes with RESULT_OK and an "activity_id" extra, while tapping one that has not started opens
 * ActCampusTemplateZoneEmpty to browse that zone's children. A popup menu item resets the
 * selection through the CampusTemplateZones control, which also receives that menu view as its
 * default view.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateZones;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.presenter.BasePresenter;

/**
 * @ClassName: ActCampusTemplateZoneSelect
 * @Description: 赛区选择列表页
 */
public class ActCampusTemplateZoneSelect extends SlidingContentActivity implements AdapterView.OnItemClickListener {
    private CampusTemplateZones zones;
    private String type;
    private View defaultView;
    private String activityTitle;
    private int template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate: template falls back to 2 when missing, and type
        // stays null without a "type" extra.
        if (getIntent() != null) {
            activityTitle = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        template = getIntent().getIntExtra("_template", 2);
        super.onCreate(savedInstanceState);
        String title = null;
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.top_ten_zone_select_title);
        }
        setTitleText(title);
        addPopupItem(R.id.id_default_zone, getString(R.string.top_ten_zone_default));
        // popupMenu is the menu that addPopupItem just filled. It stays INVISIBLE until the zone
        // control decides to show it.
        defaultView = popupMenu;
        defaultView.setVisibility(View.INVISIBLE);
        // The setters are applied before inflateContent, so the inflated list sees the template,
        // default view, type and title.
        zones = new CampusTemplateZones(this);
        zones.setTemplate(template);
        zones.setDefaultView(defaultView);
        zones.setType(type);
        zones.setActivityTitle(activityTitle);
        zones.inflateContent(this);
        zones.setItemClickListener(this);
        setBody(zones);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(zones.getPresenter());
    }

    @Override
    public void onMenuItemSelected2(int featureId) {
        // Only the default-zone item is handled, and any other id is ignored.
        switch (featureId) {
            case R.id.id_default_zone:
                if (zones != null) {
                    zones.resetSelection();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (zones != null) {
            TelecomZone zone = zones.getZone(position);
            if (zone != null) {
                // setResult only reaches a caller that started this page for a result. The id is
                // sent as its string value, so 12 becomes "12".
                if (zone.start_flag) {
                    Intent intent = new Intent();
                    intent.putExtra("activity_id", String.valueOf(id));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, ActCampusTemplateZoneEmpty.class);
                    intent.putExtra("telecom_zone_info", zone);
                    // type is forwarded only when set, so the next page reads null for it either
                    // way.
                    if (type != null) {
                        intent.putExtra("type", type);
                    }
                    intent.putExtra("_template", template);
                    intent.putExtra("title", zone.area_name);
                    intent.putExtra("sub_title", activityTitle);
                    startActivity(intent);
                }
            }
        }
    }
}
