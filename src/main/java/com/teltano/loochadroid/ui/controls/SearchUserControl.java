/*
 * Collects student-search criteria (gender, school type, hometown, province, city, school,
 * faculty, enrollment year and a keyword) and opens the search-result screen with them as intent
 * extras. Tapping a row either shows a single-choice dialog that changes a field directly or
 * starts a picker activity through startActivityCompat with one of the request codes. The host
 * must pass the picker results back into handleActivityResult, which stores the returned model
 * object, updates the label and clears the choices that depend on it. The choices form a chain:
 * province, then city (needed for types 3 and 4 unless the province is itself a city), then
 * school, then faculty. Changing an upper level resets everything below it. A hometown pick chains
 * on its own from the province picker to the city picker.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDateSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusStudentSearchResult;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class SearchUserControl extends RCLinearLayout implements View.OnClickListener {
    private View titleView;
    private TextView genderText;
    private TextView hometownText;
    private TextView provinceText;
    private TextView cityText;
    private View cityItem;
    private View schoolItem;
    private TextView schoolText;
    private View facultyItem;
    private TextView facultyText;
    private TextView timeText;
    private EditText keywordEdit;
    private TextView schoolTypeText;
    private Button searchButton;
    private TextView promptText;

    /**
     * -1 means no enrollment year was picked; the search step treats -1 as unset and leaves out
     * the "school_year" extra.
     */
    private int schoolYear = -1;
    /**
     * 0 is all, 1 is male and 2 is female, matching the gender dialog's item indices and
     * updateGenderText.
     */
    private int genderType = 0;
    private int schoolType = 0; // 学校类型 0：全部 3：中学 4：技校 5：大学
    /**
     * Passed unchanged to the result screen as "friend_request_mode"; it must be set through
     * setRequestMode before the search button is tapped.
     */
    private int requestMode = 0;

    private CustomDialog sexDialog;
    private Province province;
    private School school;
    private CampusDepartment faculty;
    private City city;

    /**
     * Request codes for the picker activities. handleActivityResult compares the returned
     * requestCode against these to know which selection came back, so each value must stay
     * distinct.
     */
    private int requestProvince = 0;
    private int requestSchool = 1;
    private int requestFaculty = 2;
    private int requestDate = 3;
    private int requestCity = 4;
    private int requestBirthProvince = 5;
    private int requestBirthCity = 6;

    /**
     * The hometown pair is kept apart from province and city, which describe where the school is.
     * birthCity is only ever picked after birthProvince, through the chained city picker.
     */
    private Province birthProvince;
    private City birthCity;

    public SearchUserControl(Context context) {
        super(context);
    }

    public SearchUserControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchUserControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_friend_search_page_body;
    }

    /**
     * Binds the layout's views, registers this control as click listener on each selectable row
     * and on the search button, then fills the initial gender label ("all") and school-type label
     * (empty for type 0).
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        setOrientation(LinearLayout.VERTICAL);
        // This dimension comes from the base app's R class, not the campuscloud R used for the
        // other resources.
        int padding = getResources().getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_page_margin);
        setPadding(padding, padding, padding, padding);
        this.titleView = findViewById(R.id.id_title);
        this.genderText = (TextView) findViewById(R.id.id_gender);
        this.schoolTypeText = (TextView) findViewById(R.id.id_school_type);
        this.hometownText = (TextView) findViewById(R.id.id_hometown);
        this.provinceText = (TextView) findViewById(R.id.id_province);
        this.cityText = (TextView) findViewById(R.id.id_city);
        this.cityItem = findViewById(R.id.id_city_item);
        this.schoolItem = findViewById(R.id.id_school_item);
        this.schoolText = (TextView) findViewById(R.id.id_school);
        this.facultyItem = findViewById(R.id.id_faculty_item);
        this.facultyText = (TextView) findViewById(R.id.id_faculty);
        this.timeText = (TextView) findViewById(R.id.id_time);
        this.keywordEdit = (EditText) findViewById(R.id.id_edit);
        this.searchButton = (Button) findViewById(R.id.id_search);
        this.promptText = (TextView) findViewById(R.id.id_prompt);
        findViewById(R.id.id_gender_item).setOnClickListener(this);
        findViewById(R.id.id_hometown_item).setOnClickListener(this);
        findViewById(R.id.id_province_item).setOnClickListener(this);
        findViewById(R.id.id_city_item).setOnClickListener(this);
        findViewById(R.id.id_school_item).setOnClickListener(this);
        findViewById(R.id.id_faculty_item).setOnClickListener(this);
        findViewById(R.id.id_time_item).setOnClickListener(this);
        findViewById(R.id.id_school_type_item).setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        updateGenderText();
        updateSchoolTypeText();
    }

    public void hideTitle() {
        this.titleView.setVisibility(View.GONE);
    }

    /**
     * Only hides the keyword field with its label and divider; the search step still reads
     * whatever text keywordEdit holds.
     */
    public void hideAdvanceSearch() {
        this.keywordEdit.setVisibility(View.GONE);
        findViewById(R.id.id_advance_label).setVisibility(View.GONE);
        findViewById(R.id.id_divider_head).setVisibility(View.GONE);
    }

    public void setPrompt(String text, int visibility) {
        this.promptText.setText(text);
        this.promptText.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_gender_item) {
            getSexChooseDialog().show();
        } else if (v.getId() == R.id.id_school_type_item) {
            getSchoolTypeSelectDialog().show();
        } else if (v.getId() == R.id.id_hometown_item) {
            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
            intent.putExtra("title", getResources().getString(R.string.campus_search_birthprovince));
            startActivityCompat(intent, requestBirthProvince);
        } else if (v.getId() == R.id.id_province_item) {
            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
            intent.putExtra("title", getResources().getString(R.string.campus_province));
            startActivityCompat(intent, requestProvince);
        } else if (v.getId() == R.id.id_city_item) {
            // When the chosen province is itself a city, tapping the city row does nothing.
            // Otherwise the city picker needs the province id, so a province with a non-blank
            // label must be chosen first.
            if (this.province == null || !this.province.provinCity) {
                if (this.province == null || this.provinceText == null || StringUtils.isBlank((String) this.provinceText.getText())) {
                    showSelectFirstToast(getResources().getString(R.string.campus_province));
                    return;
                }
                Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                intent.putExtra("title", getResources().getString(R.string.campus_city));
                intent.putExtra("province", this.province.getId());
                startActivityCompat(intent, requestCity);
            }
        } else if (v.getId() == R.id.id_school_item) {
            // A school can be picked once a province is set. Types 4 and 3 also need a city unless
            // the province is itself a city. With type 0, the user is asked for a concrete type first.
            if (this.province != null && ((this.schoolType != 4 && this.schoolType != 3) || this.province.provinCity || this.city != null)) {
                // With type 0, createSchoolTypeDialog asks for a concrete type and then opens the
                // school picker itself.
                if (this.schoolType == 0) {
                    createSchoolTypeDialog().show();
                } else {
                    startSchoolSelect();
                }
            } else {
                showSelectFirstToast(getResources().getString(R.string.campus_province));
            }
        } else if (v.getId() == R.id.id_faculty_item) {
            // The faculty picker is keyed on the chosen school's id, so it can only open once a
            // school is set.
            if (this.school == null || this.schoolText == null || StringUtils.isBlank((String) this.provinceText.getText())) {
                showSelectFirstToast(getResources().getString(R.string.campus_province_and_school));
                return;
            }
            Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
            intent.putExtra("school", this.school.getId());
            startActivityCompat(intent, requestFaculty);
        } else if (v.getId() == R.id.id_time_item) {
            startActivityCompat(new Intent(getContext(), ActCampusDateSelect.class), requestDate);
        } else if (v.getId() == R.id.id_search) {
            BaseApplication.getInstance().setActivityCount(0);
            String search_student_keyword = this.keywordEdit.getText().toString().trim();
            // At least one criterion must be set. The school type alone does not count, even
            // though it is always sent. Example: with only "male" picked, genderType is 1, so the
            // search goes ahead.
            if (StringUtils.isBlank(search_student_keyword) && this.genderType == 0 && this.province == null && this.school == null && this.faculty == null && this.schoolYear == -1 && this.birthProvince == null && this.birthCity == null && this.city == null) {
                ToastHelper.showToast(getContext(), R.string.please_input_search_condition, 0);
            } else {
                Intent intent = new Intent(getContext(), ActCampusStudentSearchResult.class);
                intent.putExtra("friend_request_mode", this.requestMode);
                // Only criteria that are set become extras. Gender, school type and year go as
                // strings; locations and faculty go as the ids returned by getId.
                if (this.genderType != 0) {
                    intent.putExtra("gender", String.valueOf(this.genderType));
                }
                if (this.province != null) {
                    intent.putExtra("province", this.province.getId());
                }
                if (this.school != null) {
                    // The school is sent by its group_id under the key "group_Id", not by its own
                    // id.
                    intent.putExtra("group_Id", this.school.group_id);
                }
                if (this.faculty != null) {
                    intent.putExtra("faculty", this.faculty.getId());
                }
                if (this.city != null) {
                    intent.putExtra("city", this.city.getId());
                }
                if (this.birthProvince != null) {
                    intent.putExtra("birth_province", this.birthProvince.getId());
                }
                if (this.birthCity != null) {
                    intent.putExtra("birth_city", this.birthCity.getId());
                }
                // Always added, so type 0 ("all") is sent as "0".
                intent.putExtra("school_type", String.valueOf(this.schoolType));
                if (this.schoolYear != -1) {
                    intent.putExtra("school_year", String.valueOf(this.schoolYear));
                }
                if (!StringUtils.isBlank(search_student_keyword)) {
                    intent.putExtra("search_student_keyword", search_student_keyword);
                }
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Callers check that province is non-null before calling. The city is added only when one has
     * been chosen; the picker gets the current school type as an int.
     */
    private void startSchoolSelect() {
        Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
        intent.putExtra("type", this.schoolType);
        intent.putExtra("province", this.province.getId());
        if (this.city != null) {
            intent.putExtra("city", this.city.getId());
        }
        startActivityCompat(intent, requestSchool);
    }

    /**
     * Built once and cached in sexDialog, so later taps show the same dialog instance.
     */
    private Dialog getSexChooseDialog() {
        if (sexDialog == null) {
            sexDialog = new CustomDialog.Builder(getContext()).setTitleRes(R.string.campus_search_gender)
                    .setSingleChoiceItems(new String[]{getContext().getString(R.string.campus_search_gender_all), getContext().getString(R.string.campus_search_gender_man), getContext().getString(R.string.campus_search_gender_woman)}, 0, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item index maps straight to genderType (0 all, 1 male, 2
                            // female); any other index leaves the value unchanged.
                            switch (which) {
                                case 0:
                                    genderType = 0;
                                    break;
                                case 1:
                                    genderType = 1;
                                    break;
                                case 2:
                                    genderType = 2;
                                    break;
                                default:
                                    break;
                            }
                            updateGenderText();
                            dialog.dismiss();
                        }
                    }).create();
        }
        return sexDialog;
    }

    /**
     * Inserts the given item name into the campus_select_first format string, asking the user to
     * pick that item first.
     */
    private void showSelectFirstToast(String text) {
        ToastHelper.showToast(getContext(), getContext().getString(R.string.campus_select_first, text), 0);
    }

    private void updateGenderText() {
        if (this.genderType == 1) {
            this.genderText.setText(R.string.campus_search_gender_man);
        } else if (this.genderType == 2) {
            this.genderText.setText(R.string.campus_search_gender_woman);
        } else {
            genderText.setText(R.string.campus_search_gender_all);
        }
    }

    /**
     * The host activity must forward its activity results here. On cancel or missing data, the
     * selection tied to requestCode is cleared along with the ones that depend on it; for example,
     * cancelling the province picker clears province, city, school and faculty and hides the city
     * row. Each reset runs only when its label view exists.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            // Cancelling either hometown step clears the whole pair, so a province without its
            // city never stays selected.
            if (requestCode == requestBirthProvince || requestCode == requestBirthCity) {
                if (this.hometownText != null) {
                    this.hometownText.setText("");
                    this.birthProvince = null;
                    this.birthCity = null;
                }
            } else if (requestCode == requestProvince) {
                if (this.provinceText != null) {
                    this.provinceText.setText("");
                    this.province = null;
                    this.cityItem.setVisibility(View.GONE);
                }
                if (this.cityText != null) {
                    this.cityText.setText("");
                    this.city = null;
                }
                if (this.schoolText != null) {
                    this.schoolText.setText("");
                    this.school = null;
                }
                if (this.facultyText != null) {
                    this.facultyText.setText("");
                    this.faculty = null;
                }
            } else if (requestCode == requestCity) {
                if (this.cityText != null) {
                    this.cityText.setText("");
                    this.city = null;
                }
            } else if (requestCode == requestSchool) {
                if (this.schoolText != null) {
                    this.schoolText.setText("");
                    this.school = null;
                }
                if (this.facultyText != null) {
                    this.facultyText.setText("");
                    this.faculty = null;
                }
            } else if (requestCode == requestFaculty) {
                if (this.facultyText != null) {
                    this.facultyText.setText("");
                    this.faculty = null;
                }
            } else if (requestCode == requestDate) {
                if (this.timeText != null) {
                    this.timeText.setText("");
                    this.schoolYear = -1;
                }
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            // The OK branch stores the picked object from the result extras and updates the
            // dependent UI.
            if (requestCode == requestBirthProvince) {
                // The hometown province is not shown on its own: a valid pick opens the city
                // picker at once, and hometownText is filled only when the city comes back.
                this.birthProvince = (Province) data.getSerializableExtra("province");
                if (this.birthProvince != null && !StringUtils.isBlank(this.birthProvince.getId())) {
                    Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                    intent.putExtra("title", getResources().getString(R.string.campus_search_birthprovince));
                    intent.putExtra("province", this.birthProvince.getId());
                    startActivityCompat(intent, requestBirthCity);
                }
            } else if (requestCode == requestBirthCity) {
                this.birthCity = (City) data.getSerializableExtra("city");
                if (this.hometownText != null && this.birthCity != null) {
                    // The label joins both names with a space, e.g. "ProvinceName CityName".
                    this.hometownText.setText(this.birthProvince.name + " " + this.birthCity.name);
                }
            } else if (requestCode == requestProvince) {
                this.province = (Province) data.getSerializableExtra("province");
                if (this.province != null && !StringUtils.isBlank(this.province.getId())) {
                    // For technical (4) and middle (3) schools in a province that is not a city,
                    // the city picker opens right away. This matches the school-row rule that
                    // these types need a city.
                    if (!this.province.provinCity && (this.schoolType == 4 || this.schoolType == 3)) {
                        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                        intent.putExtra("title", getResources().getString(R.string.campus_city));
                        intent.putExtra("province", this.province.getId());
                        startActivityCompat(intent, requestCity);
                    }
                    // A new province invalidates the city, school and faculty, so all three are
                    // cleared.
                    if (this.provinceText != null) {
                        this.provinceText.setText(this.province.name);
                        this.cityText.setText("");
                        this.city = null;
                        resetSchoolAndFaculty();
                    }
                    // The city row is shown only for provinces that are not cities themselves.
                    if (!this.province.provinCity) {
                        this.cityItem.setVisibility(View.VISIBLE);
                    } else {
                        this.cityItem.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == requestCity) {
                // A new city means different schools, so school and faculty are reset.
                this.city = (City) data.getSerializableExtra("city");
                if (this.provinceText != null && this.city != null) {
                    this.cityItem.setVisibility(View.VISIBLE);
                    this.cityText.setText(this.city.name);
                    resetSchoolAndFaculty();
                }
            } else if (requestCode == requestSchool) {
                // A new school clears the faculty and enables the faculty row so a faculty can be
                // picked for it.
                this.school = (School) data.getSerializableExtra("school");
                if (this.schoolText != null && this.school != null) {
                    this.schoolText.setText(this.school.name);
                    this.faculty = null;
                    this.facultyText.setText("");
                    this.facultyItem.setEnabled(true);
                    this.facultyText.setEnabled(true);
                }
            } else if (requestCode == requestFaculty) {
                this.faculty = (CampusDepartment) data.getSerializableExtra("faculty");
                if (this.schoolText != null && this.faculty != null) {
                    this.facultyText.setText(this.faculty.name);
                }
            } else if (requestCode == requestDate) {
                // The year comes back as an Integer under "edu_start_date". A value of 0 is
                // stored, but the label is not updated for it.
                this.schoolYear = (Integer) data.getSerializableExtra("edu_start_date");
                if (this.timeText != null && this.schoolYear != 0) {
                    this.timeText.setText(String.valueOf(this.schoolYear));
                }
            }
        }
    }

    /**
     * Clears school and faculty and enables the school row, its label and the time label again.
     */
    private void resetSchoolAndFaculty() {
        this.school = null;
        this.schoolText.setText("");
        this.faculty = null;
        this.facultyText.setText("");

        this.schoolItem.setEnabled(true);
        this.schoolText.setEnabled(true);
        this.timeText.setEnabled(true);
    }

    /**
     * Clears the whole location-and-school chain and hides the city row. It leaves gender,
     * hometown, year and keyword alone; it runs when the school type changes.
     */
    private void resetAllSelections() {
        this.province = null;
        this.provinceText.setText("");
        this.cityItem.setVisibility(View.GONE);
        this.city = null;
        this.cityText.setText("");
        this.school = null;
        this.schoolText.setText("");
        this.faculty = null;
        this.facultyText.setText("");
    }

    /**
     * Type 0 shows an empty label rather than the "all" text.
     */
    private void updateSchoolTypeText() {
        String schoolType = "";
        if (this.schoolType == 4) {
            schoolType = getContext().getString(R.string.type_technical_school);
        } else if (this.schoolType == 5) {
            schoolType = getContext().getString(R.string.type_college);
        } else if (this.schoolType == 3) {
            schoolType = getContext().getString(R.string.campus_search_middle);
        }
        schoolTypeText.setText(schoolType);
    }

    /**
     * Maps the current type to its item index: 5 to 1, 4 to 2, 3 to 3, anything else to 0. A new
     * dialog is built on each call so the preselected item matches the current type.
     */
    protected CustomDialog getSchoolTypeSelectDialog() {
        int selected = 0;
        if (schoolType == 5) {
            selected = 1;
        }
        if (schoolType == 4) {
            selected += 2;
        }
        if (schoolType == 3) {
            selected += 3;
        }
        return new CustomDialog.Builder(getContext()).setTitleRes(R.string.school_type).setSingleChoiceItems(new String[]{getContext().getString(R.string.campus_search_gender_all), getContext().getString(R.string.type_college), getContext().getString(R.string.type_technical_school), getContext().getString(R.string.campus_search_middle)}, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Picking the current type returns without a reset. Otherwise the type changes,
                // the faculty row is shown only for 0 and 5, and all location and school choices
                // reset.
                switch (which) {
                    case 0:
                        if (schoolType == 0) {
                            return;
                        }
                        schoolType = 0;
                        facultyItem.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (schoolType == 5) {
                            return;
                        }
                        schoolType = 5;
                        facultyItem.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (schoolType == 4) {
                            return;
                        }
                        schoolType = 4;
                        facultyItem.setVisibility(View.GONE);
                        break;
                    case 3:
                        if (schoolType == 3) {
                            return;
                        }
                        schoolType = 3;
                        facultyItem.setVisibility(View.GONE);
                        break;
                }
                resetAllSelections();
                updateSchoolTypeText();
            }
        }).create();
    }

    /**
     * Shown when the school row is tapped while the type is 0. It lists only concrete types, with
     * indices 0, 1 and 2 mapping to 5, 4 and 3. It does not reset earlier choices; it goes on to
     * the school picker.
     */
    protected CustomDialog createSchoolTypeDialog() {
        return new CustomDialog.Builder(getContext()).setTitleRes(R.string.school_type).setSingleChoiceItems(new String[]{getContext().getString(R.string.type_college), getContext().getString(R.string.type_technical_school), getContext().getString(R.string.campus_search_middle)}, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When reached from the school row the type is 0, so every choice gets past the
                // early returns.
                switch (which) {
                    case 0:
                        if (schoolType == 5) {
                            return;
                        }
                        schoolType = 5;
                        facultyItem.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (schoolType == 4) {
                            return;
                        }
                        schoolType = 4;
                        facultyItem.setVisibility(View.GONE);
                        break;
                    case 2:
                        if (schoolType == 3) {
                            return;
                        }
                        schoolType = 3;
                        facultyItem.setVisibility(View.GONE);
                        break;
                }
                updateSchoolTypeText();
                // Relies on province being non-null, as the school-row check ensures. For types 3
                // and 4 in a non-city province with no city, the new type is kept but the user is
                // asked to choose a city first.
                if ((schoolType != 3 && schoolType != 4) || province.provinCity || city != null) {
                    startSchoolSelect();
                } else {
                    showSelectFirstToast(getResources().getString(R.string.campus_city));
                }
            }
        }).create();
    }

}
