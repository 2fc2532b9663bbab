/*
 * A header view that turns clicks on its children into a post callback, a web page, or a tab
 * change, and runs a chain of picker activities (province, then sometimes city, then school) when
 * a school type is chosen from a popup or a menu. Every click ends in selectTab, which records the
 * id only when the TabSelectedListener accepts it. The picker chain needs the host activity to
 * pass its onActivityResult calls here, and it needs the Context to be an Activity, because
 * startActivityForResult is called on a cast. The fields province, city and schoolType carry state
 * from one picker step to the next.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.SchoolAppInfo;
import com.teltano.loochadroid.ui.view.RelativePositionPopupMenu;
import com.teltano.loochadroid.utils.StringUtils;

public class SchoolInfoHeaderView extends RelativeLayout implements View.OnClickListener,SelectPopupView.SelectPopupListener,RelativePositionPopupMenu.OnMenuItemSelectedListener{
	
	private LinearLayout headerItemLayout;
	private View postView;
	private View school3dView;
	private View schoolNewerView;
 	/**
 	 * Only stored by setSchool; the back-my-school click fills it from saved preferences.
 	 */
 	private School school;
	private TabSelectedListener tabListener;
	/**
	 * Starts at 0, so the first click on any real id differs from it and reaches the listener.
	 */
	private int selectedTab;
    private PostClickListener postListener;

    public SchoolInfoHeaderView(Context context) {
		super(context);
		initViews();
	}
	
	public SchoolInfoHeaderView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initViews();
	}
	
	public SchoolInfoHeaderView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		initViews();
	}

	private void initViews(){
		LayoutInflater.from(this.getContext()).inflate(R.layout.layout_school_info_header_view, this);
		postView = findViewById(R.id.id_campus_space_post);
		postView.setVisibility(VISIBLE);
		postView.setOnClickListener(this);
		headerItemLayout = (LinearLayout) findViewById(R.id.id_school_info_header_item_linear);
        school3dView = findViewById(R.id.id_school_3d);
        schoolNewerView = findViewById(R.id.id_school_newer);
		school3dView.setOnClickListener(this);
		schoolNewerView.setOnClickListener(this);
	}
	
	public void setSchool(School data){
		this.school = data;
	}

	private void setSchoolShortName(School data){

    }
	
	@Override
	public void onClick(View v) {
		// Builds a School from saved preferences; the short name is copied only when it is
		// non-empty.
		if(v.getId() == R.id.id_back_my_school){
			School school = new School();
			if(!TextUtils.isEmpty(CampusPreferences.getSchoolShortName(getContext()))) {
				school.short_name = CampusPreferences.getSchoolShortName(getContext());
			}
			school.group_id = CampusPreferences.getSchoolGroupId();
			school.name = CampusPreferences.getCollegeName(getContext());
			setSchool(school);
		}else if(v.getId() == R.id.id_temp){
			// The clicked view's tag must hold a SchoolAppInfo, whose name and link become the web
			// page's title and URL.
			SchoolAppInfo appInfo = (SchoolAppInfo) v.getTag();
			Intent intent = new Intent(getContext(),ActCampusPkRuleLink.class);
			intent.putExtra("title", appInfo.name);
			intent.putExtra("intent_url",appInfo.link);
			intent.putExtra("back", true);
			getContext().startActivity(intent);
		}else if(v.getId() == R.id.id_campus_space_post){
            if(postListener != null){
                postListener.onPostClick();
            }
        } else if (v.getId() == R.id.id_school_group) {
            openMyUniversity(getContext());
        } else if (v.getId() != R.id.id_school_newer && v.getId() != R.id.id_school_3d) {
			postView.setVisibility(GONE);
		}
		// Runs for every click, including the post and back clicks handled above.
		selectTab(v.getId());
	}

	private void selectTab(int id){
		// A repeat click on the current tab is skipped, and with no listener set nothing is
		// recorded. A false result leaves the previous tab selected.
		if(id != selectedTab && tabListener != null){
			boolean result = tabListener.onTabSelected(id);
			if(result){
				selectedTab = id;
			}
		}

	}

	public void setTabSelectedListener(TabSelectedListener listener){
		this.tabListener = listener;
	}

	public void setPostClickListener(PostClickListener listener){
		this.postListener = listener;
	}

	public interface TabSelectedListener{
		public boolean onTabSelected(int id);
	}

    public interface PostClickListener{
        public void onPostClick();
    }

	/**
	 * Written by onSelected or onMenuItemSelected just before startProvinceSelect, and read later
	 * by startSchoolSelect.
	 */
	private int schoolType;



	@Override
	public void onMenuItemSelected(int id) {
		// Stays 5 when the id matches none of the three switch ids.
		schoolType = 5;

			// Same mapping as onSelected, so the two menus send the same type for the same id.
			if (R.id.id_switch_college == id) {
				schoolType = 5;
			} else if (R.id.id_switch_secondary_school == id) {
				schoolType = 4;
			} else if (R.id.id_switch_high_school == id) {
				schoolType = 3;
			}
			startProvinceSelect();

	}

	@Override
	public void onMenuShown() {

	}

	/**
	 * Hold the picker results between steps of the chain; both are cleared when a new chain
	 * starts.
	 */
	Province province;
	City city;
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, which ends the chain.
		if (resultCode == Activity.RESULT_OK) {
			// 13: province picker, 27: city picker
			if (requestCode == 13) {
				province = (Province) data.getSerializableExtra("province");
				if(province != null && province.getId() != null){
					// When provinCity is true the city picker is skipped and the school picker
					// opens directly with only the province.
					if(province.provinCity){
						startSchoolSelect();
					}else {
						startCitySelect();
					}
				}

			} else if(27 == requestCode) {
				city = (City) data.getSerializableExtra("city");
				if(city != null && !StringUtils.isBlank(city.getId())){
					startSchoolSelect();
				}
			}
		}
	}

	private void startProvinceSelect(){
		// Clearing both fields keeps a city from an earlier run out of this run's school request.
		province = null;
		city = null;
		Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
		intent.putExtra("title", getResources().getString(R.string.campus_province));
		((Activity) getContext()).startActivityForResult(intent, 13);
	}

	private void startCitySelect(){
		// A blank province id ends the chain here.
		if(!StringUtils.isBlank(province.getId())) {
			Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
			intent.putExtra("title", getResources().getString(R.string.campus_city));
			intent.putExtra("province", province.getId());
			((Activity) getContext()).startActivityForResult(intent, 27);
		}
	}

	private void startSchoolSelect(){
		Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
		intent.putExtra("type", schoolType);
		intent.putExtra("province", province.getId());
		// The city is added only when the city step produced one; the provinCity path leaves it
		// out.
		if(city != null && !StringUtils.isBlank(city.getId())) {
			intent.putExtra("city", city.getId());
		}
		intent.putExtra("title", getResources().getString(R.string.search_school));
		((Activity)getContext()).startActivityForResult(intent, 14);
	}

	public static void openMyUniversity(Context context) {
		Intent intent = new Intent(context, ActCampusPkRuleLink.class);

		String defaultTitle = context.getString(R.string.my_university);
		// When a short name is saved, it is formatted into the my_university_school string;
		// otherwise the plain my_university title is used.
		String collegeTitle = (!TextUtils.isEmpty(CampusPreferences.getSchoolShortName(context))) ?
				(context.getString(R.string.my_university_school, CampusPreferences.getSchoolShortName(context))) : defaultTitle;
		intent.putExtra("title", collegeTitle);
		String intent_url = CampusPreferences.getCustomizedUrl(context);
		// Without a customized URL no activity is started.
		if (!TextUtils.isEmpty(intent_url)) {
			intent.putExtra("intent_url", intent_url);
			context.startActivity(intent);
		}
	}

	@Override
	public void onSelected(int id) {
		// Example: id_switch_secondary_school sets schoolType to 4 and opens the province picker,
		// and that 4 is later sent as "type" to the school picker.
		schoolType = 5;
		if (R.id.id_switch_college == id) {
			schoolType = 5;
		} else if (R.id.id_switch_secondary_school == id) {
			schoolType = 4;
		} else if (R.id.id_switch_high_school == id) {
			schoolType = 3;
		}
		startProvinceSelect();
	}

}
