/*
 * Lets the caller pick a zone. A zone whose start_flag is set ends this page with RESULT_OK and
 * its row id as "activity_id", which only a caller that used startActivityForResult receives. Any
 * other zone opens ActCampusTopTenZoneEmpty for drill-down, and a started zone picked there opens
 * the home page rather than returning here. A popup entry resets the list filter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTopTenZones;
import com.teltano.loochadroid.model.server.campus.TelecomZone;

public class ActCampusTopTenZoneSelect extends SlidingContentActivity implements AdapterView.OnItemClickListener {

	private CampusTopTenZones zones;
	private int template;
	private String type;
	private String title;
	private View defaultView ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getIntent()!=null){
			title = getIntent().getStringExtra("title");
		}
		
		// type stays null when the extra is absent.
		if(getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		
		template = getIntent().getIntExtra("_template", 2);
		super.onCreate(savedInstanceState);
		// 副标题未设置，始终显示默认标题
		String subTitle = null;
		if (TextUtils.isEmpty(subTitle)) {
			setTitle(getString(R.string.top_ten_zone_select_title));
		} else {
			setTitle("      " + subTitle);
		}
		// Choosing this popup entry comes back through onMenuItemSelected2 with id_default_zone,
		// which resets the zone filter.
		addPopupItem(R.id.id_default_zone, getString(R.string.top_ten_zone_default));
		// popupMenu comes from the base class. It is shared with the list so the default
		// entry can be shown there.
		defaultView = popupMenu;
		zones = new CampusTopTenZones(this);
		zones.setTemplate(template); 
		zones.inflateContent(this);
		zones.setItemClickListener(this);	
		zones.setDefaultView(defaultView);
		zones.setType( type);
		setBody(zones);
		// The zone list's presenter becomes a sub-presenter of this page's root presenter, so it
		// needs zones to be built first.
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(zones.getPresenter());
	}
	
	@Override
	public void onMenuItemSelected2(int id) {
		if (id == R.id.id_default_zone && zones != null) {
			// Resetting is skipped if the menu fires before the zone list exists.
			zones.resetFilter();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (zones != null) {
			TelecomZone telecomZone = zones.getZoneAt(position);
			if (telecomZone != null) {
				if (telecomZone.start_flag) {
					Intent intent = new Intent();
					// The row id is returned as a string. For example, id 7 becomes "7".
					intent.putExtra("activity_id", String.valueOf(id));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(this, ActCampusTopTenZoneEmpty.class);
					intent.putExtra("telecom_zone_info", telecomZone);
					// When type is null the extra is omitted, and the receiving page's
					// getStringExtra then yields null all the same.
					if(type!=null)
					intent.putExtra("type",type);
					intent.putExtra("_template", template);
					intent.putExtra("title", telecomZone.area_name);
					// This page's title is sent as sub_title, which the empty-zone page later uses
					// as the home page title.
					intent.putExtra("sub_title", title);
					startActivity(intent);
				}
			}
		}
	}
}
