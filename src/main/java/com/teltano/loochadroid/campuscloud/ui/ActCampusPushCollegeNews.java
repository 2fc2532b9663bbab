/*
 * Shows the school news feed for one school group and lets the user switch to another school
 * through a chain of picker screens. The group id and name come from the launching intent, or else
 * from the user's saved school. applyExitAnimation sets them, builds the title tabs and reloads
 * the feed, and initControl hands the same id to control. A switch runs from the dialog to the
 * province picker, an optional city picker and the school picker. Each result arrives in
 * onActivityResult and starts the next step, with provinceId, cityId and schoolType carried
 * between them. A background task fetches the street view URL that the 3D tab needs.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.SchoolInfo;
import com.teltano.loochadroid.provider.processor.space.SchoolInfoProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.CampusNotificationHelper;
import com.teltano.loochadroid.util.ToastHelper;

@ActivityConfig(needLogin = true, needProfile = true)
public class ActCampusPushCollegeNews extends ActCampusPush {

    /**
     * Request codes for the three pickers. onActivityResult tells the results apart by these
     * values, so they must stay distinct.
     */
    private int provinceRequestCode = 0;
    private int schoolRequestCode = 1;
    private int cityRequestCode = 2;
    /**
     * School category sent to the school picker, set in createSwitchDialog: 5 for college, 4 for
     * technical school and 3 for the third choice. It also decides whether the city step is
     * skipped.
     */
    private int schoolType = 5;
    private String groupId;
    private String groupName;
    private String provinceId;
    private String cityId;
    /**
     * Stays null until LoadSchoolInfoTask returns a result, so until then the 3D tab only shows a
     * toast.
     */
    private String streetImgUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CampusNotificationHelper) CampusNotificationHelper.getInstance()).clearNewMessageNotice();
        // Starts the street view URL fetch without waiting for it; the result only ever lands in
        // streetImgUrl.
        new LoadSchoolInfoTask().execute(2, new Void[0]);
    }

    @Override
    protected View applyExitAnimation() {
        View result = super.applyExitAnimation();
        // Falls back to the user's saved school when the intent carries no group id or name, so a
        // plain launch shows the user's own school.
        if (!getIntent().hasExtra("group_Id")) {
            groupId = CampusPreferences.getSchoolGroupId();
        } else {
            groupId = getIntent().getStringExtra("group_Id");
        }
        if (!getIntent().hasExtra("group_name")) {
            groupName = CampusPreferences.getSchoolShortName(this);
        } else {
            groupName = getIntent().getStringExtra("group_name");
        }
        getPageControl().clearPopupMenu();
        getPageControl().addTitleTab(R.id.id_school_news, getString(R.string.my_university_new));
        getPageControl().addTitleTab(R.id.id_school_3d, getString(R.string.street_view_3d));
        getPageControl().addTitleTab(R.id.id_school_newer, getString(R.string.new_user_student_guide));
        // The three tabs are always added, but the tab bar is shown only when the page is on the
        // user's own school.
        if (TextUtils.equals(groupId, CampusPreferences.getSchoolGroupId())) {
            getPageControl().showTitleTabBar();
        }
        getPageControl().selectTitleTab(R.id.id_school_news);
        // A caller can pass hide_popup_mune as true to leave out the switch menu item.
        if (!getIntent().getBooleanExtra("hide_popup_mune", false)) {
            getPageControl().addPopupMenuItem(R.id.id_switch, getString(R.string.str_school_switch));
        }
        reloadNews();
        return result;
    }

    @Override
    public boolean onItemClick2(int id) {
        if (id == R.id.id_school_3d) {
            if (!StringUtils.isBlank(streetImgUrl)) {
                Intent intent = new Intent(this, ActCampusStreetView.class);
                intent.putExtra("intent_url", streetImgUrl);
                startActivity(intent);
            } else {
                ToastHelper.showToast(this, R.string.street_view_3d_empty_tips, Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.id_school_newer) {
            Intent intent = new Intent(this, ActCampusMyUniversityNewUserGuide.class);
            // Always passes the user's own school id, even when another school's news is being
            // shown.
            intent.putExtra("space_owner_id", CampusPreferences.getSchoolGroupId());
            startActivity(intent);
            overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
        } else if (id == R.id.id_school_news) {
            return false;
        }
        return true;
    }

    @Override
    public void onMenuItemSelected2(int id) {
        if (id == R.id.id_switch) {
            createSwitchDialog().show();
        }
    }

    @Override
    protected void initControl() {
        // Pushes the current groupId to control before the base class loads it, so the shown
        // school carries over.
        control.setCampusGroupId(groupId);
        super.initControl();
    }

    /**
     * Called whenever groupId or groupName changes. While control is null, the title is still
     * updated but the feed is not reloaded.
     */
    private void reloadNews() {
        updateTitle(groupName);
        if (control != null) {
            control.setCampusGroupId(groupId);
            control.reset();
            control.loadFirstPage();
            control.loadPage("0");
        }
    }

    /**
     * Picks one of four titles: the user's own school or another one, each with or without a name.
     * For example, a groupId equal to the saved id with a blank name gives
     * my_university_new_and_others.
     */
    private void updateTitle(String schoolName) {
        if (TextUtils.equals(groupId, CampusPreferences.getSchoolGroupId())) {
            if (StringUtils.isBlank(schoolName)) {
                getPageControl().setTitleText(getString(R.string.my_university_new_and_others));
            } else {
                getPageControl().setTitleText(getString(R.string.my_university_new_school_and_other, schoolName));
            }
        } else {
            if (StringUtils.isBlank(schoolName)) {
                getPageControl().setTitleText(getString(R.string.my_university_new));
            } else {
                getPageControl().setTitleText(getString(R.string.my_university_new_school, schoolName));
            }
        }
    }

    private CustomDialog createSwitchDialog() {
        // Clears the last province and city so a new switch never reuses them. cityId in
        // particular stays null when the city step is skipped.
        provinceId = null;
        cityId = null;
        return new CustomDialog.Builder(this)
                .setTitleRes(R.string.str_school_switch)
                .setSingleChoiceItems(new String[]{
                                getString(R.string.type_college),
                                getString(R.string.type_technical_school),
                                getString(R.string.campus_search_middle)},
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // An index outside 0 to 2 keeps the previous schoolType, and the
                                // province picker still opens.
                                switch (which) {
                                    case 0:
                                        schoolType = 5;
                                        break;
                                    case 1:
                                        schoolType = 4;
                                        break;
                                    case 2:
                                        schoolType = 3;
                                        break;
                                }
                                startProvinceSelect();
                            }
                        }).create();
    }

    private void startProvinceSelect() {
        Intent intent = new Intent(this, ActCampusProvinceSelect.class);
        intent.putExtra("title", getResources().getString(R.string.campus_province));
        startActivityForResult(intent, provinceRequestCode);
    }

    private void startCitySelect() {
        // Does nothing without a province id. onActivityResult only calls this after setting one.
        if (!StringUtils.isBlank(provinceId)) {
            Intent intent = new Intent(this, ActCampusCitySelect.class);
            intent.putExtra("title", getResources().getString(R.string.campus_city));
            intent.putExtra("province", provinceId);
            startActivityForResult(intent, cityRequestCode);
        }
    }

    private void startSchoolSelect() {
        Intent intent = new Intent(this, ActCampusSchoolSelect.class);
        intent.putExtra("type", schoolType);
        intent.putExtra("province", provinceId);
        // The city extra is left out when the city step was skipped, so the picker gets the
        // province alone.
        if (!StringUtils.isBlank(cityId)) {
            intent.putExtra("city", cityId);
        }
        startActivityForResult(intent, schoolRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored, which ends the switch chain at that step.
        if (resultCode == RESULT_OK) {
            if (requestCode == provinceRequestCode) {
                Province pv = (Province) data.getSerializableExtra("province");
                // A missing province or a blank id also ends the chain here.
                if (pv != null && !StringUtils.isBlank(pv.getId())) {
                    provinceId = pv.getId();
                    //非大学类型且不是直辖市时先选择城市，否则直接选择学校
                    if (schoolType != 5 && !pv.provinCity) {
                        startCitySelect();
                    } else {
                        startSchoolSelect();
                    }

                }
            } else if (requestCode == cityRequestCode) {
                City ct = (City) data.getSerializableExtra("city");
                if (ct != null && !StringUtils.isBlank(ct.getId())) {
                    cityId = ct.getId();
                    startSchoolSelect();
                }
            } else if (requestCode == schoolRequestCode) {
                School school = (School) data.getSerializableExtra("school");

                // Only a different, non-blank group triggers a reload, so picking the school
                // already shown does nothing. The title prefers the short name and falls back to
                // the full name.
                if (school != null && !StringUtils.isBlank(school.group_id) && !school.group_id.equals(groupId)) {
                    if (!StringUtils.isBlank(school.short_name)) {
                        groupName = school.short_name;
                    } else {
                        groupName = school.name;
                    }
                    groupId = school.group_id;
                    reloadNews();
                }
            }
        }
    }

    /**
     * Fetches the school info off the main thread and applies the result back on it.
     */
    private class LoadSchoolInfoTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, SchoolInfo> {

        @Override
        protected SchoolInfo doInBackground(Void... params) {
            SchoolInfo schoolInfo = null;
            // Any failure is printed and yields null, which leaves streetImgUrl unchanged.
            try {
                schoolInfo = SchoolInfoProcessor.getInstance().fetchSchoolInfo(CampusPreferences.getCollegeServerId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return schoolInfo;
        }

        @Override
        protected void onPostExecute(SchoolInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                streetImgUrl = result.street_img;
            }
        }
    }
}
