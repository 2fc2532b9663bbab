/*
 * Reuses the zone list for a single activity zone: requests are keyed by the zone's activity id
 * instead of a province and city, and a header shows the zone logo, a ranking link and sign-up
 * controls. setTelecomZone must be called before inflation, and inflateContent relies on
 * getHeadView having created the header views. After each update the header switches between an
 * empty state and the list, then a JudgeStateTask runs and onJudged picks which sign-up control to
 * show. A sign-up tap first runs ActivitySignUpTask, and only a zero result opens the sign-up
 * screen for a result.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePopList;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.tasks.JudgeStateTask;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class CampusTemplateZonesTran extends CampusTemplateZones implements View.OnClickListener,JudgeStateTask.JudgeListener {

    private LoadableBigImageView logoView;
    private TextView popListView;
    private TextView signUpView;
    private TextView toSignUpView;
    /**
     * inflateContent, clearSelectionArgs and onUpdateResult use this without a null check, so it
     * has to be set first.
     */
    private TelecomZone zone;
    private TextView noActivityView;
    private View emptyView;
    private ActivitySignUpTask signUpTask;
    /**
     * Replaced after every update. onJudged reads its judge state.
     */
    private JudgeStateTask judgeHelper;
    /**
     * A separate progress dialog used only while the sign-up check runs.
     */
    private CustomProgressDialog progressDialog3;

    public CampusTemplateZonesTran(Context context) {
        super(context);
    }

    public CampusTemplateZonesTran(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTelecomZone(TelecomZone zone) {
        this.zone = zone;
    }

    @Override
    public View getHeadView() {
        // Inflated with no parent. The ranking link and both sign-up views all send their clicks
        // to onClick.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_zones_header, null);
        logoView = (LoadableBigImageView) headerView.findViewById(R.id.id_campus_activity_logo);
        popListView = (TextView) headerView.findViewById(R.id.id_campus_activity_pop_list);
        signUpView = (TextView) headerView.findViewById(R.id.id_campus_activity_signup);
        emptyView = headerView.findViewById(R.id.id_campus_activity_empty);
        toSignUpView = (TextView) headerView.findViewById(R.id.id_campus_activity_to_signup);
        noActivityView = (TextView) headerView.findViewById(R.id.no_activity_text);
        popListView.setOnClickListener(this);
        signUpView.setOnClickListener(this);
        toSignUpView.setOnClickListener(this);
        return headerView;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_zones;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Needs zone to be set and logoView to be created by getHeadView, otherwise it throws a
        // NullPointerException.
        logoView.loadImage(zone.ad_pic);
        String text = "";
        Resources res = getResources();
        try {
            // Level 3 gives the province prefix, 2 the city and 4 the country. Any other number,
            // or a level that fails to parse, leaves the prefix empty, so the label is only the
            // ranking text. For example, level "2" gives the all-city string followed by
            // str_pair_rank.
            switch (Integer.parseInt(zone.level)) {
                case 3:
                    text = res.getString(R.string.all_province);
                    break;
                case 2:
                    text = res.getString(R.string.all_city);
                    break;
                case 4:
                    text = res.getString(R.string.all_country);
                    break;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        text = text + res.getString(R.string.str_pair_rank);
        popListView.setText(text);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The level column is hidden here because the header already names the scope.
        adapter.setLevelVisible(false);
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1344;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.TOPTEN_ZONE_AREA_UPDATE;
    }

    @Override
    public void clearSelectionArgs() {
        // No forceReload check here. Without a list, on page "0", or with no next index, it starts
        // at offset "0" with limit 500. Argument order is offset, limit, activity id, type.
        selectionArgs.clear();
        if (zones == null || "0".equals(pageIndex) || StringUtils.isBlank(zones.getIndex())) {
            selectionArgs.add("0");
            selectionArgs.add(String.valueOf(20 * 25));
            firstPage = true;
        } else {
            selectionArgs.add(zones.getIndex());
            selectionArgs.add(zones.getLimit());
            firstPage = false;
        }
        selectionArgs.add(zone.activity_id);
        selectionArgs.add(type);
    }

    @Override
    protected void onUpdateResult(Object o) {
        super.onUpdateResult(o);
        // Empty state: both sign-up buttons are hidden, and the ranking link stays only when the
        // level parses to 4 or more.
        if(zones == null || zones.getList() == null || zones.getList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            signUpView.setVisibility(View.GONE);
            toSignUpView.setVisibility(View.GONE);
            if(ValueParser.parseInt(zone.level, 2) < 4) {
                popListView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A new judge task starts on every update, later pages included. Its answer comes back
        // through onJudged.
        judgeHelper = new JudgeStateTask(this);
        judgeHelper.execute(2, zone.activity_id);
    }

    @Override
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_campus_activity_pop_list) {
            openPopList();
        } else if (view.getId() == R.id.id_campus_activity_signup || view.getId() == R.id.id_campus_activity_to_signup) {
            if(zone != null) {
                startSignUpTask();
            }
        }
    }

    private void openPopList() {
        if(zone != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplatePopList.class);
            // The ranking screen receives the activity id, type, template and a fixed title.
            intent.putExtra("activity_id", zone.activity_id);
            intent.putExtra("type", type);
            intent.putExtra("_template", template);
            intent.putExtra("title", getContext().getString(R.string.str_mine_plus_ranking));
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    private void openSignUp() {
        if(zone != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUp.class);
            intent.putExtra("_activities_info", zone.activity_id);
            intent.putExtra("type", type);
            intent.putExtra("activity_title", activityTitle);
            intent.putExtra("_template", template);
            intent.putExtra("back",true);
            // Casts the context to Activity, so this control must sit in an Activity. The result
            // comes back under request code 2000.
            CampusActivityManager.startForResultIfAllowed((Activity)getContext(),intent,2000);
        }
    }

    private void showSignUpProgress() {
        if (progressDialog3 == null) {
            progressDialog3 = new CustomProgressDialog(getContext());
            progressDialog3.setMessage(getContext().getString(R.string.loading_more));
        }
        progressDialog3.show();
    }

    private void hideSignUpProgress() {
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
    }

    private void startSignUpTask() {
        // A new check starts only when none is running. Taps made during a check are ignored.
        if (signUpTask == null || signUpTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
            signUpTask = new ActivitySignUpTask(this);
            signUpTask.execute(2, zone.activity_id);
        }
    }

    /**
     * Asks the server for the user's enrollment status for the activity, and any non-null response
     * counts as success. A ServerResponseException supplies both the message shown to the user and
     * the result code.
     */
    private static class ActivitySignUpTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, Integer> {

        private WeakReference<CampusTemplateZonesTran> tranRef;
        private String message;

        public ActivitySignUpTask(CampusTemplateZonesTran tran) {
            tranRef = new WeakReference<>(tran);
        }

        @Override
        protected void onPreExecute() {
            if (tranRef != null && tranRef.get() != null) {
                tranRef.get().showSignUpProgress();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                Map<String, String> keyValues = new HashMap<String, String>();
                keyValues.put("user_id", LoochaSettings.getLoginUserId());
                keyValues.put("activity_id", params[0]);
                ServerResponse response = TelecomProcessor.getInstance().requestWithParams(
                        keyValues, CampusApiPaths.userEnrollStatus, null, ServerResponse.class);
                if (response != null) {
                    return 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Connection and response-code failures give 1. A server rejection gives its own
                // code, and anything else gives -1.
                if(ex instanceof ConnectException || ex instanceof ResponseCodeException) {
                    return 1;
                } else if(ex instanceof ServerResponseException) {
                    ServerResponseException sre = (ServerResponseException) ex;
                    message = sre.getResponse().response;
                    return sre.getCode();
                }
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (tranRef != null && tranRef.get() != null) {
                tranRef.get().hideSignUpProgress();
            }
            BaseApplication app = BaseApplication.getInstance();
            // Success opens the sign-up screen. Otherwise a server message wins, then code 665 and
            // code 661 each get their own string, and any other code shows the network error.
            if (result == 0) {
                if (tranRef != null && tranRef.get() != null) {
                    tranRef.get().openSignUp();
                }
            } else if (!StringUtils.isBlank(message)) {
                ToastHelper.showToast(app, message, Toast.LENGTH_SHORT, 1);
            } else if (result == 665) {
                ToastHelper.showToast(app, R.string.un_enroll_time, Toast.LENGTH_SHORT, 1);
            } else if (result == 661) {
                ToastHelper.showToast(app, R.string.play_start, Toast.LENGTH_SHORT, 1);
            } else {
                ToastHelper.showToast(app, R.string.network_error_try_later, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onJudged(int judge) {
        if(emptyView.getVisibility() == View.VISIBLE) {
            ActivityJudgeState state = judgeHelper.getJudgeState();
            boolean hasNoSignUp = judge == 3507 || (state != null && ("true".equals(state.isJudgeInfo) || "true".equals(state.isPlayer)));
            if(hasNoSignUp) {
                toSignUpView.setVisibility(View.GONE);
                noActivityView.setText(R.string.no_activity);
            } else {
                toSignUpView.setVisibility(View.VISIBLE);
                noActivityView.setText(R.string.activity_no_enroll);
            }
        } else {
            signUpView.setVisibility(View.VISIBLE);
            if (judge == 3507) {
                signUpView.setVisibility(View.GONE);
            } else {
                ActivityJudgeState state = judgeHelper.getJudgeState();
                if (state != null && ("true".equals(state.isJudgeInfo) || "true".equals(state.isPlayer))) {
                    signUpView.setVisibility(View.GONE);
                }
            }
        }
    }
}
