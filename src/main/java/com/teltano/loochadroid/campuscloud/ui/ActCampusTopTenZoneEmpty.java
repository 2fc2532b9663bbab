/*
 * Lists the sub-zones of a TelecomZone passed in the intent and lets the user drill down through
 * them. Tapping a zone whose start_flag is set opens ActCampusTopTenHome for that row id. Any
 * other zone opens a fresh instance of this page for that zone. The type, template and sub-title
 * travel along each hop, and the sub-title becomes the home page's title.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTopTenZonesTran;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ActCampusTopTenZoneEmpty extends SlidingContentActivity implements AdapterView.OnItemClickListener {

	private TelecomZone telecomZone;
	private CampusTopTenZonesTran zonesTran;
	private int template;
	private String type;
	private String subTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra("telecom_zone_info")) {
			telecomZone = (TelecomZone) getIntent().getSerializableExtra("telecom_zone_info");
			// sub_title is read only when the zone extra is present.
			subTitle = getIntent().getStringExtra("sub_title");
		}
		type = getIntent().getStringExtra("type");
		template = getIntent().getIntExtra("_template", 2);
		// Without a zone the page finishes, but onCreate still continues past this point.
		if (telecomZone == null) {
			finish();
		}
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			setTitle(R.string.top_ten_default_title);
		} else {
			setTitle(title);
		}
		zonesTran = new CampusTopTenZonesTran(this);
		zonesTran.setTelecomZone(telecomZone);
		zonesTran.setType(type);
		zonesTran.setTemplate(template);
		zonesTran.inflateContent(this);
		zonesTran.setItemClickListener(this);
		setBody(zonesTran);
		((RelativeLayout.LayoutParams) zonesTran.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.list_padding);
		// The root presenter needs zonesTran to exist, so the list's presenter is added after the
		// list is built.
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(zonesTran.getPresenter());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (zonesTran != null) {
			TelecomZone telecomZone = zonesTran.getZoneAt(position);
			if (telecomZone != null) {
				if (telecomZone.start_flag) {
					Intent intent = new Intent(this, ActCampusTopTenHome.class);
					// The adapter row id, not a field of the zone, becomes activity_id as a
					// string. For example, id 42 becomes "42".
					intent.putExtra("activity_id", String.valueOf(id));
					intent.putExtra("type", type);
					intent.putExtra("title", subTitle);
					intent.putExtra("_template",template);
					// The home page is started through CampusActivityManager.startIfAllowed, while
					// the nested zone page below uses a plain startActivity.
					CampusActivityManager.startIfAllowed(this, intent);
				} else {
					Intent intent = new Intent(this, ActCampusTopTenZoneEmpty.class);
					intent.putExtra("telecom_zone_info", telecomZone);
					intent.putExtra("type", type);
					intent.putExtra("_template", template);
					// The zone's area name titles the nested page, and sub_title is passed on
					// unchanged so it reaches the home page at the end of the chain.
					intent.putExtra("title", telecomZone.area_name);
					intent.putExtra("sub_title", subTitle);
					startActivity(intent);
				}
			}
		}
	}
}
