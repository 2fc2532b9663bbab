/*
 * Shows a student's attendance or consumption records in a pull-to-refresh list. The `state` field
 * (1 attendance, 2 consumption) must be set through `setState` before a load runs, or `loadData`
 * logs a warning and sends nothing. `loadData` builds the request and runs a `CampusDataLoadTask`
 * whose token equals `state`. `onResult` keeps the returned list in `dataList` and posts a message
 * to `messageHandler`, which swaps in a fresh adapter or shows an empty or student-code prompt.
 * The head selector switches between a quick query with no dates and a date-range query of at most
 * seven days, which is sent from the query button.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.HttpResultCallback;
import com.teltano.loochadroid.provider.processor.CampusDataLoadTask;
import com.teltano.loochadroid.ui.adapter.AttendQueryAdapter;
import com.teltano.loochadroid.ui.adapter.ConsumeQueryAdapter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CusAttQueryControl extends AbstractControlPullToRefresh implements
		DatePickerDialog.OnDateSetListener,HttpResultCallback, CommdityTypeSelectedControl.OnTypeSelectedListener{
	private final static String TAG = CusAttQueryControl.class.getSimpleName();
	/**
	 * Panel holding the two date fields and the query button; shown only while the date-range mode
	 * waits for input.
	 */
	private View timeQueryView;
	private EditText startTimeText;
	private EditText endTimeText;
	private View queryButton;
	/**
	 * Replaced on every successful result by `messageHandler`, never reused across loads.
	 */
	private BaseAdapter adapter;
	private View consumeTitleView, attendTitleView;
	// 1: attendance query, 2: consumption query
	private int state;
	/**
	 * Written by `onResult` and read later by `messageHandler`, so it holds whatever the most
	 * recent accepted result carried.
	 */
	private List dataList;
	/**
	 * Tells `onDateSet` which of the two date fields receives the picked date, since both fields
	 * open the same picker.
	 */
	private boolean isStartTimeSelected;
	/**
	 * Shows the range-limit hint when date mode is picked, then the chosen "start~end" range once
	 * a dated query is sent.
	 */
	private TextView queryLimitText;
	private CommdityTypeSelectedControl typeSelector;
	private ImageView headDivider;

    /**
     * True sends no dates; false makes `loadData` add `startDate` and `endDate` from the two text
     * fields.
     */
    private boolean isNormalQuery;
	
	// what: 1 attendance data, 2 consumption data, 3 empty result, 4 student code needed
	private Handler messageHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Table titles are picked by `state`, not by the message, so they match the kind of
			// query that produced the result.
			AppLogger.debug(TAG, "start");
			if(state == 1){
				attendTitleView.setVisibility(View.VISIBLE);
				consumeTitleView.setVisibility(View.GONE);
			}else{
				attendTitleView.setVisibility(View.GONE);
				consumeTitleView.setVisibility(View.VISIBLE);
			}
			headDivider.setVisibility(View.VISIBLE);
			switch (msg.what){
				case 1:{
					AppLogger.debug(TAG,"refresh");
					// A new adapter is built on each result, and dataList is the list handed over
					// by onResult.
					adapter = new AttendQueryAdapter(CusAttQueryControl.this.getContext(), dataList);
					emptyTextView.setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
					getListView().setAdapter(adapter);
					getListView().setDivider(getContext().getResources().getDrawable(R.drawable.ic_space_comment_list_divider_line));
					adapter.notifyDataSetChanged();
					break;
				}
				case 2:{
					AppLogger.debug(TAG,"refresh");
					adapter = new ConsumeQueryAdapter(CusAttQueryControl.this.getContext(), dataList);
					emptyTextView.setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
					getListView().setAdapter(adapter);
					getListView().setDivider(getContext().getResources().getDrawable(R.drawable.ic_space_comment_list_divider_line));
					adapter.notifyDataSetChanged();
					break;
				}
				case 3:{
					emptyTextView.setVisibility(View.VISIBLE);
					// With state 1 the empty message's placeholder gets the attendance word,
					// otherwise the consumption word.
					emptyTextView.setText(String.format(CusAttQueryControl.this.getContext().getString(R.string.campus_query_empty_message),
							getContext().getString(state==1?R.string.campus_attend:R.string.campus_consume_type_out)));
					break;
				}
				case 4:{
					emptyTextView.setVisibility(View.GONE);
					attendTitleView.setVisibility(View.GONE);
					consumeTitleView.setVisibility(View.GONE);
					headDivider.setVisibility(View.GONE);
					// Hides every table part and asks for a student code; confirming in the dialog
					// saves it and reloads.
					getInputAlertDialog().show();
					break;
				}
			}
			// Runs for every message kind, so the pull indicator stops even after an empty result
			// or a code prompt.
			pullToRefreshList.onRefreshComplete();
		}
	};
	
	public CusAttQueryControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusAttQueryControl(Context context) {
		super(context);
	}

	/**
	 * Nothing is bound here because `messageHandler` creates and sets a new adapter for each
	 * result.
	 */
	@Override
	protected void setupAdapter() {

	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_custom_attend_query_control;
	}

	@Override
	protected int getListViewId() {
		return R.id.id_loocha_base_list;
	}
	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);

		// The head selector calls back `onTypeSelected`, and these two labels name its quick and
		// date-range choices.
		typeSelector = (CommdityTypeSelectedControl)findViewById(R.id.id_head_tab);
		typeSelector.setOnSelectedListener(this);
		typeSelector.setNormalDesc(R.string.campus_quick_query);
		typeSelector.setSpecialDesc(R.string.local_point_query);

		timeQueryView = findViewById(R.id.id_time_query);
		startTimeText = (EditText) findViewById(R.id.start_time_text);
		endTimeText = (EditText) findViewById(R.id.end_time_text);
		// Both date fields and the query button route their clicks to `onClick`, which tells them
		// apart by view id.
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		
		consumeTitleView = findViewById(R.id.table_title_consume);
		attendTitleView = findViewById(R.id.table_title_attend);
		consumeTitleView.setVisibility(View.GONE);
		attendTitleView.setVisibility(View.GONE);

		queryLimitText = (TextView)findViewById(R.id.id_query_limit);
		queryLimitText.setVisibility(GONE);
		queryButton = findViewById(R.id.id_query_button);
		queryButton.setOnClickListener(this);
		// The list stays hidden until the first data message makes it visible.
		getListView().setVisibility(View.GONE);
		timeQueryView.setVisibility(GONE);
		emptyTextView.setVisibility(GONE);
		
		headDivider = (ImageView)findViewById(R.id.id_table_head_div);
		headDivider.setVisibility(GONE);

        // Starts in quick mode and loads at once, which only reaches the server if `state` is
        // already 1 or 2.
        isNormalQuery = true;
        loadData(false);
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

    /**
     * Only a non-append load puts the loading label in emptyTextView; a pull refresh keeps the list
     * on screen.
     */
    private void loadData(boolean append) {
        if (!append){
            emptyTextView.setText(R.string.pull_to_refresh_more_label);
            emptyTextView.setVisibility(View.VISIBLE);
        }

        // Parameters go to `CampusDataLoadTask` as a plain map; `studentCode` and `telephone` are
        // always added, the two dates only in date mode.
        HashMap parameters = new HashMap();
        parameters.put("custId", "YOUR_CUST_ID");

        if (!isNormalQuery) {
            // Dates are sent as typed by `onDateSet`, in the unpadded year-month-day form, without
            // reformatting.
            String startTime = startTimeText.getText().toString();
            String endTime = endTimeText.getText().toString();
            queryLimitText.setText(startTime + "~" + endTime);

            parameters.put("endDate", endTime);
            parameters.put("startDate", startTime);
        }
        String studentCode;
        // A missing saved code is sent as an empty string, which can bring back result "0" and the
        // code prompt.
        if (CampusPreferences.getCurrentStudentCode() == null) {
            studentCode = "";
        } else {
            studentCode = CampusPreferences.getCurrentStudentCode();
        }
        String telephone = LoochaSettings.getCurrentUser().mobile;
        parameters.put("studentCode", studentCode);
        AppLogger.debug(TAG, "start to send code", studentCode);
        AppLogger.debug(TAG, "start to send tel", telephone);
        parameters.put("telephone", telephone);
        CampusDataLoadTask task;
        // The task token equals state, and onResult drops results whose token no longer
        // matches state.
        if (state == 1) {
            task = new CampusDataLoadTask(this, 1, parameters);
        } else if (state == 2){
            task = new CampusDataLoadTask(this, 2, parameters);
        } else {
            AppLogger.warn(TAG, "Bad State");
            return;
        }
        task.execute(2);
    }

	@Override
	public boolean onTypeSelected(CommdityTypeSelectedControl.DescType type) {
		boolean changed = false;
		consumeTitleView.setVisibility(View.GONE);
		attendTitleView.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.GONE);
		headDivider.setVisibility(View.GONE);
		getListView().setVisibility(View.GONE);

		if(type == CommdityTypeSelectedControl.DescType.NORMAL){
            queryLimitText.setVisibility(GONE);
			timeQueryView.setVisibility(View.GONE);
			isNormalQuery = true;
			loadData(false);
			changed = true;
		} else if (type == CommdityTypeSelectedControl.DescType.SPECIAL) {
			timeQueryView.setVisibility(View.VISIBLE);
            queryLimitText.setVisibility(VISIBLE);
            queryLimitText.setText(getContext().getString(R.string.campus_query_limit));
            changed = true;
            isNormalQuery = false;
        }

        return changed;
	}

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change resets the request state and ends the refresh indicator.
		resetRequestState(0, false);
		pullToRefreshList.onRefreshComplete();
	}

	@Override
	public void onResult(HashMap map, int token) {
		// A result arriving after `state` changed is ignored, so an older query cannot overwrite
		// the current table.
		if(token == state){
			dataList = (List) map.get("data");
			if (dataList == null || dataList.size() == 0) {
				// result "0" means no valid student code was supplied
				if(((String)map.get("result")).equals("0")) {
					messageHandler.sendEmptyMessage(4);
				}else{
					messageHandler.sendEmptyMessage(3);
				}
             	return;
			}
			switch (token){
				case 1:{
					messageHandler.sendEmptyMessage(1);
					break;
				}
				case 2:{
					dataList = (List) map.get("data");
					messageHandler.sendEmptyMessage(2);
					break;
				}
				default:break;
			}
		}

	}

	/**
	 * Accepts 1 for attendance and 2 for consumption; any other value makes `loadData` stop before
	 * sending.
	 */
	public void setState(int state){
		this.state = state;
	}

	/**
	 * Checks run in order (start, end, then range length), so only the first failing check shows
	 * its toast.
	 */
	private boolean validateInputs(){
		boolean on=true;
        if(startTimeText.getText() ==null || startTimeText.getText().toString()==null || startTimeText.getText().toString().trim().equals("")){
            ToastHelper.showToast(this.getContext().getApplicationContext(), R.string.campus_start_time_empty, Toast.LENGTH_SHORT);
            on=false;
        }else if(endTimeText.getText() ==null || endTimeText.getText().toString() == null || endTimeText.getText().toString().trim().equals("")){
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.campus_end_time_empty, Toast.LENGTH_SHORT);
            on=false;
        }else if(isRangeTooLong()){
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.campus_query_limit, Toast.LENGTH_SHORT);
			on=false;
		}

		return on;
	}

	private boolean isRangeTooLong() {
		// `SimpleDateFormat` parses numeric fields leniently by width, so unpadded strings such as
		// year-3-5 from `onDateSet` still parse.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Starts as true, so a parse failure counts as too long and `validateInputs` rejects the
		// query.
		boolean result = true;
		try {
			Date date1 = formatter.parse(startTimeText.getText().toString().trim());
			Date date2 = formatter.parse(endTimeText.getText().toString().trim());

			long diff = date2.getTime() - date1.getTime();
			// Whole days by integer division: the 1st to the 8th of a month gives 7 and is
			// allowed, the 1st to the 9th gives 8 and is rejected.
			long day = diff / 1000 / 60 / 60 / 24;
			if(day <= 7) {
				result = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.start_time_text:{
			isStartTimeSelected = true;
			showDatePicker();
			break;
		}
		case R.id.end_time_text:{
			isStartTimeSelected = false;
			showDatePicker();
			break;
		}
		case R.id.id_query_button:{
			if(validateInputs()) {
				timeQueryView.setVisibility(View.GONE);
				loadData(false);
			}
			break;
		}
		default:break;
		}
    }
	
	private void showDatePicker(){
		// Opens on today's date, and the chosen date comes back through `onDateSet` because this
		// control is the listener.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this.getContext(), this,
		    c.get(Calendar.YEAR), c.get(Calendar.MONTH),
		    c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		 // `DatePicker` months are zero-based, hence +1, and no zero padding is added: month 0,
		 // day 5 becomes year-1-5.
		 String dateString = ""+year+"-"+(month+1)+"-"+day;
		 
         if(isStartTimeSelected){
        	 startTimeText.setText(dateString);
         }else{
        	 endTimeText.setText(dateString);
         }
		
	}

	/**
	 * Turns a server time into a "MM-dd HH:mm" label and returns null when parsing fails. The
	 * input uses HH, the 24-hour field.
	 */
	public static String formatTime(String time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat formatter=new SimpleDateFormat("MM-dd HH:mm");
		String formattedTime =null;
		try {
			// Year and seconds are dropped, and the rest is re-emitted in the shorter label form.
			formattedTime = formatter.format(format.parse(time)).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return formattedTime;
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// The "last updated" label shows the abbreviated date and time of this pull.
		String label = DateUtils.formatDateTime(this.getContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.setLastUpdatedLabel(label);
		// Passes `append` = true so the loading text is not placed over the list that is already
		// shown.
		loadData(true);
	}

	/**
	 * Builds a new dialog per call, prefilled with the saved code or empty. Confirm trims the
	 * input, and a non-blank code is saved with the current time and triggers a reload. A blank
	 * code only shows a toast and saves nothing, and cancel just closes the dialog.
	 */
	public CustomDialog getInputAlertDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this.getContext());
        builder.setInputMessage(this.getContext().getString(R.string.campus_query_error_tips),
				CampusPreferences.getCurrentStudentCode() == null ? "" : CampusPreferences.getCurrentStudentCode()).setPositiveButton(
                getContext().getString(com.teltano.loochashareutil.R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String inputCode = ((CustomDialog)dialog).getInputText().toString().trim();
                        if(!StringUtils.isBlank(inputCode)) {
                            CampusPreferences.setCurrentStudentCode(inputCode);
							CampusPreferences.setCurrentStudentCodeDate(System.currentTimeMillis());
							loadData(false); //Reload
                        } else {
                            ToastHelper.showToast(getContext(),R.string.campus_consume_no_student_code_tip, Toast.LENGTH_SHORT);
                        }
                        AppLogger.debug(TAG, "student code:", inputCode, " in time of", String.valueOf(System
                                .currentTimeMillis()));
                    }
                });
        builder.setNegativeButton(this.getContext().getString(com.seltevo.portalclient.R.string.cancel), null);
        CustomDialog dialog = builder.create();
        return dialog;
    }

    //Clears the saved student code and its date
	public static void clearStudentCode() {
		// Stored as an empty string rather than null, which `loadData` sends the same way as a
		// missing code.
		CampusPreferences.setCurrentStudentCode("");
		CampusPreferences.setCurrentStudentCodeDate(0);
	}
}
