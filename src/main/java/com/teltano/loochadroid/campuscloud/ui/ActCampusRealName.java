/*
 * Collects a student's name, school, birth date and two photos for real-name verification and
 * submits them as a multipart form. The activity exits early when the stored verify state is 1 or
 * 2. Otherwise it shows RealNameFragment and carries the fragment's five string fields across
 * recreation through the saved-instance bundle. The fragment fills those fields from child
 * activities (name editor, school picker, photo picker) and from a date dialog, and refreshFields
 * copies them into the views. When its view is created it reads the local verify state on a
 * background task to set the confirm button; submit validates the fields and runs UploadTask,
 * which shows a toast for the result and closes the activity on success.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.FileFormField;
import com.teltano.loochadroid.http.param.impl.JsonFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.VerifyData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.upload.StudentSync;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusRealName extends SlidingContentActivity {
    private RealNameFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // States 1 and 2 both call finish, each with its own toast; any other value goes on to
        // build the form.
        if (LoochaSettings.getCampusVerifyState() == 1) {
            ToastHelper.showToast(this, R.string.real_name_in_verifying, 0, 1);
            finish();
        } else if (LoochaSettings.getCampusVerifyState() == 2) {
            ToastHelper.showToast(this, R.string.already_real_name_user, 0, 1);
            finish();
        }
        setTitleText(getString(R.string.real_name_authentication));

        // Restored values are written into the new fragment before it is shown. refreshFields
        // skips any view that is still null, so anything it cannot show here is shown when
        // inflateViews calls it again.
        fragment = new RealNameFragment();
        if (savedInstanceState != null) {
            fragment.name = savedInstanceState.getString("name");
            fragment.school = savedInstanceState.getString("school");
            fragment.birth = savedInstanceState.getString("birth");
            fragment.coverPath = savedInstanceState.getString("cover_path");
            fragment.contentPath = savedInstanceState.getString("content_path");
        }
        showFragment(fragment);
        fragment.refreshFields();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read in onCreate. birth is kept as epoch milliseconds in
        // text form, and the two paths are local files returned by the photo picker.
        bundle.putString("name", fragment.name);
        bundle.putString("school", fragment.school);
        bundle.putString("birth", fragment.birth);
        bundle.putString("cover_path", fragment.coverPath);
        bundle.putString("content_path", fragment.contentPath);
        super.onSaveInstanceState(bundle);
    }

    public static class RealNameFragment extends Fragment implements View.OnClickListener {

        private View nameLayout;
        private View schoolLayout;
        private View birthLayout;
        private TextView nameText;
        private TextView schoolText;
        private TextView birthText;

        Button confirmButton;
        Button cancelButton;
        Button coverButton;
        Button contentButton;

        LoadableBigImageView coverImage;
        LoadableBigImageView contentImage;

        private DatePickerDialog birthPickerDialog;

        /**
         * Form values shared by the activity's save and restore code, the child-activity results
         * and UploadTask; null means the value has not been chosen yet.
         */
        public String name;
        public String school;
        public String birth;

        /**
         * Local file paths of the two picked photos; submit refuses to start an upload unless both
         * are non-blank.
         */
        public String coverPath;
        public String contentPath;

        /**
         * Copies each non-blank value into its view and clears that text view's compound
         * drawables. A null view or a blank value leaves that view unchanged, so this may be
         * called before the views are inflated.
         */
        public void refreshFields() {
            if (!StringUtils.isBlank(name) && nameText != null) {
                nameText.setText(name);
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (!StringUtils.isBlank(school) && schoolText != null) {
                schoolText.setText(school);
                schoolText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (!StringUtils.isBlank(birth) && birthText != null) {
                // birth holds milliseconds as text; a value that Long.valueOf cannot parse is
                // skipped, and the view keeps its previous text.
                try {
                    long time = Long.valueOf(birth);
                    birthText.setText(DateUtils2.formatWithPattern(time, "yyyy/MM/dd"));
                    birthText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } catch (Exception e) {
                    // ignore
                }
            }
            if (!StringUtils.isBlank(coverPath) && coverImage != null) {
                coverImage.loadImage(coverPath);
                coverImage.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isBlank(contentPath) && contentImage != null) {
                contentImage.loadImage(contentPath);
                contentImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each time the view is created, any running upload is dropped and the stored verify
            // state is read again; the result then sets the confirm button.
            View view = inflateViews(inflater);
            //handle active async task
            cancelUpload();
            verifyTask = new VerifyStateTask();
            verifyTask.execute();
            return view;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Keeps the soft keyboard hidden whenever this fragment is attached to its activity's
            // window.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        protected View inflateViews(LayoutInflater inflater) {
            // Inflated without a parent, so the root's layout params are not resolved against the
            // container.
            View view = inflater.inflate(getLayoutId(), null);

            nameLayout = view.findViewById(R.id.id_campus_real_name);
            schoolLayout = view.findViewById(R.id.id_campus_real_school);
            birthLayout = view.findViewById(R.id.id_campus_real_birth);

            nameText = (TextView) view.findViewById(R.id.id_campus_real_name_text);
            schoolText = (TextView) view.findViewById(R.id.id_campus_real_school_text);
            birthText = (TextView) view.findViewById(R.id.id_campus_real_birth_text);

            //定义所有的按钮
            confirmButton = (Button) view.findViewById(R.id.id_real_name_upload_confirm);
            cancelButton = (Button) view.findViewById(R.id.id_real_name_upload_cancel);
            coverButton = (Button) view.findViewById(R.id.id_upload_cover);
            contentButton = (Button) view.findViewById(R.id.id_upload_content);
            //图片
            coverImage = (LoadableBigImageView) view.findViewById(R.id.id_image_show1);
            contentImage = (LoadableBigImageView) view.findViewById(R.id.id_image_show2);

            // Every listed view sends its clicks to onClick, which dispatches on the view id;
            // refreshFields then shows any values that were restored before inflation.
            bindClickListeners(confirmButton, cancelButton,
                    coverButton, contentButton, nameLayout, schoolLayout, birthLayout);
            refreshFields();
            return view;
        }

        private void bindClickListeners(View... views) {
            for (View v : views) {
                v.setOnClickListener(this);
            }
        }

        protected int getLayoutId() {
            return R.layout.layout_real_name;
        }

        @Override
        public void onDestroy() {
            cancelUpload();
            super.onDestroy();
        }

        /**
         * Cancels with interruption and clears the reference, so a later submit always starts a
         * fresh UploadTask.
         */
        private void cancelUpload() {
            if (uploadTask != null && !uploadTask.isCancelled()) {
                uploadTask.cancel(true);
            }
            uploadTask = null;
        }

        @Override
        public void onClick(View v) {
            // Request codes 61 and 51 and the photo codes 0 and 1 must match the cases in
            // onActivityResult, which is where each chosen value is stored.
            switch (v.getId()) {
                case R.id.id_campus_real_name: {
                    Intent intent = new Intent(getActivity(), ActCampusEdit.class);
                    // The editor is given a limit of 12 and the nospace flag; its result comes
                    // back in the data extra.
                    intent.putExtra("editLimit", 12);
                    intent.putExtra("nospace", true);
                    startActivityForResult(intent, 61);
                    break;
                }
                case R.id.id_campus_real_school: {
                    // The local school selector returns the picked school's name in the school
                    // extra.
                    Intent intent = new Intent(getActivity(), ActCampusSchoolLocalSelect.class);
                    intent.putExtra("title", getActivity().getString(R.string.profile_edit_college));
                    startActivityForResult(intent, 51);
                    break;
                }
                case R.id.id_campus_real_birth: {
                    showBirthdayPicker();
                    break;
                }
                case R.id.id_upload_cover:
                    pickImage(0);
                    break;

                case R.id.id_upload_content: {
                    pickImage(1);
                    break;
                }
                case R.id.id_real_name_upload_confirm:
                    submit();
                    break;
                case R.id.id_real_name_upload_cancel:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }

        /**
         * Calendar.getInstance() keeps the current time of day, so only the date changes. For
         * example, choosing tomorrow gives a value later than now and is rejected with a toast,
         * while any past date is stored as milliseconds text and shown as yyyy/MM/dd.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);

                long chooseDate = c.getTimeInMillis();
                if (chooseDate > System.currentTimeMillis()) {
                    ToastHelper.showToast(getActivity(), getActivity().getString(R.string.birthday_set_wrong), 0, 1);
                } else {
                    birthText.setText(DateUtils2.formatWithPattern(chooseDate, "yyyy/MM/dd"));
                    birth = String.valueOf(chooseDate);
                }
            }
        };

        private void showBirthdayPicker() {
            // The picker opens on today's month and day eighteen years back; it does not restrict
            // the dates, and the only check is the future-date check in dateSetListener.
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(System.currentTimeMillis());
            currentCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR) - 18); // make year minus 18

            birthPickerDialog = new DatePickerDialog(getActivity(), dateSetListener, currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
            birthPickerDialog.show();
        }

        private void submit() {
            // TextUtils.isEmpty is true for both null and an empty string. An empty string gets
            // the null-name message and null gets the missing-name message, while a name made only
            // of spaces passes this check.
            if (TextUtils.isEmpty(name)) {
                if (name != null && StringUtils.isBlank(name.trim())) {
                    ToastHelper.showToast(getActivity(), R.string.upload_student_with_null_name, 0, 1);
                } else {
                    ToastHelper.showToast(getActivity(), R.string.upload_student_miss_name, 0, 1);
                }
                return;

            } else if (StringUtils.isBlank(school)) {
                ToastHelper.showToast(getActivity(), R.string.upload_student_miss_school, 0, 1);
                return;

            } else if (StringUtils.isBlank(coverPath) || StringUtils.isBlank(contentPath)) {
                ToastHelper.showToast(getActivity(), R.string.upload_student_miss_photo, 0, 1);
                return;
            }
            //提交认证事件
            cancelUpload();
            uploadTask = new UploadTask();
            uploadTask.execute();
        }

        private CustomProgressDialog progressDialog;
        /**
         * Created lazily on first use and then reused for every upload in this fragment.
         */
        protected CustomProgressDialog getProgressDialog(){
            if (progressDialog == null) {
                progressDialog = new CustomProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getActivity().getString(R.string.please_wait));
            }
            return progressDialog;
        }

        private int pendingCount = 0;
        /**
         * uploading guards the dialog in onPreExecute, and handleUploadResult clears it in every
         * branch.
         */
        private boolean uploading;
        private VerifyStateTask verifyTask;
        private UploadTask uploadTask;

        public class UploadTask extends AsyncTask<Integer, Void, Integer> {

            @Override
            protected void onPreExecute() {
                // A task started while uploading is already true does not show the dialog a second
                // time.
                if (!uploading) {
                    uploading = true;
                    getProgressDialog().show();
                    super.onPreExecute();
                }
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                return upload(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                handleUploadResult(result);
            }

            /**
             * Returns 0 when a student was returned and queued for saving, and -1 when the request
             * could not connect. Everything else returns -2: no logged-in user, a null response or
             * student, a status other than 200 or 409, or any other exception.
             */
            protected Integer upload(Integer... params) {
                try {
                    String userId = LoochaSettings.getLoginUserId();
                    if (StringUtils.isBlank(userId)) {
                        return -2;
                    }
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("user_id", userId);

                    // The form carries the JSON of name, school and birth under json, plus each
                    // photo that still exists on disk, the cover as file and the content as file1.
                    // A missing file is left out of the form and does not cause a failure.
                    List<FormField> formFields = new ArrayList<FormField>();
                    VerifyData verifyData = new VerifyData(name, school, birth);
                    String json = JsonSerializer.toJsonSafe(verifyData);
                    JsonFormField jsonField = new JsonFormField();
                    jsonField.setName("json");
                    jsonField.setBody(json);
                    formFields.add(jsonField);
                    if (new File(coverPath).exists()) {
                        FileFormField fileField = new FileFormField();
                        fileField.setName("file");
                        fileField.setBody(coverPath);
                        formFields.add(fileField);
                    }
                    if (new File(contentPath).exists()) {
                        FileFormField fileField = new FileFormField();
                        fileField.setName("file1");
                        fileField.setBody(contentPath);
                        formFields.add(fileField);
                    }
                    ServerResponseCampusUser response = postForResponse(headers, ApiEndpoint.CampusStudentVerifyUpdate, formFields, ServerResponseCampusUser.class);

                    if (response != null) {
                        Student student = response.student;
                        if (student != null) {
                            // A student returned without a user id is given the logged-in id
                            // before being queued for the database save.
                            if (StringUtils.isBlank(student.user_id)) {
                                student.user_id = userId;
                            }
                            DatabaseHelper.getInstance().enqueue(new StudentSync.StudentSaveTask(student, null, true));
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof ConnectException) {
                        return -1;
                    }
                }
                return -2;
            }

            /**
             * -1 shows the network-error toast. 0 and -2 share one branch that picks the success
             * or failure toast, and only 0 disables the confirm button, relabels it as verifying
             * and finishes the activity.
             */
            protected void handleUploadResult(Integer result) {
                super.onPostExecute(result);
                if (-1 == result) {
                    getProgressDialog().dismiss();
                    uploading = false;
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_failed, 0);
                } else {
                    getProgressDialog().dismiss();
                    ToastHelper.showToast(BaseApplication.getInstance(),
                            result == 0 ? R.string.upload_student_card_successful : R.string.toast_send_friend_request_fail,
                            0, 1);
                    uploading = false;
                    if (result == 0) {
                        confirmButton.setClickable(false);
                        confirmButton.setText(BaseApplication.getInstance().getString(R.string.upload_student_verifying));
                        getActivity().finish();
                    }
                }
            }

            /**
             * Negative status codes are turned into ConnectException, which upload maps to -1.
             * Codes 200 and 409 are both parsed as the response body and passed to
             * EntityProcessor2.checkResponse. Any other code throws ResponseCodeException, which
             * upload maps to -2.
             */
            private <S, T extends BaseServerResponse> T postForResponse(HashMap<String, String> headerParams,
                                                                        ApiEndpoint uploadApi, List<FormField> formFields, Class<T> clazz) throws Exception {
                StatusEntityPair e = HttpManager.executeAuthorized(uploadApi, headerParams, formFields);
                int code = e.getCode();
                if (code < 0) {
                    throw new ConnectException();
                } else if (code == 200 || code == 409) {
                    String value = HttpUtils.entityToString(e.getEntity());
                    T response = JsonSerializer.fromJsonSafe(value, clazz);
                    EntityProcessor2.checkResponse(response, code);
                    return response;
                }
                throw new ResponseCodeException(code);
            }
        }

        private class VerifyStateTask extends AsyncTask<Void, Void, Integer> {

            @Override
            protected Integer doInBackground(Void... params) {
                return queryVerifyState(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                applyVerifyState(result);
            }

            /**
             * Reads _verify_state from the logged-in user's student row. The result stays 0 when
             * there is no row or when the query throws, and the cursor is closed in every case.
             */
            protected Integer queryVerifyState(Void... params) {
                Cursor c = null;
                int state = 0;
                try {
                    c = StudentProcessor.getInstance().queryFriendStudent(getActivity().getApplicationContext(), LoochaSettings.getLoginUserId());
                    if (c.moveToFirst()) {
                        state = c.getInt(c.getColumnIndex("_verify_state"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                return state;
            }

            /**
             * Runs on the main thread after the query finishes, which is why it can change
             * confirmButton directly.
             */
            protected void applyVerifyState(Integer result) {
                super.onPostExecute(result);
                updateConfirmButton(result.intValue());
            }
        }

        // state is the verify state stored for the logged-in student
        private void updateConfirmButton(int state) {
            // States 0 and 3 keep submit enabled with the confirm label, while 1 and 2 disable it
            // with the verifying or passed label. Any other value leaves the button as it is.
            switch (state) {
                case 0:
                    confirmButton.setClickable(true);
                    confirmButton.setText(BaseApplication.getInstance().getString(R.string.string_campus_confirm));
                    break;
                case 1:
                    confirmButton.setClickable(false);
                    confirmButton.setText(BaseApplication.getInstance().getString(R.string.upload_student_verifying));
                    break;
                case 2:
                    confirmButton.setClickable(false);
                    confirmButton.setText(BaseApplication.getInstance().getString(R.string.upload_student_verify_pass));
                    break;
                case 3:
                    confirmButton.setClickable(true);
                    confirmButton.setText(BaseApplication.getInstance().getString(R.string.string_campus_confirm));
                    break;
                default:
                    break;
            }
        }

        /**
         * requestCode selects the slot that onActivityResult fills: 0 for the cover photo and 1
         * for the content photo.
         */
        public void pickImage(int requestCode) {
            PhotoPicker.takePhoto(this, getActivity(), requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only successful results that carry data are handled. For photos, the first path in
            // _result_file_list replaces the previous one, and a blank path is stored but not
            // displayed.
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getData();
                switch (requestCode) {
                    case 0://封面
                        ArrayList<String> result = data.getStringArrayListExtra("_result_file_list");
                        coverPath = result.get(0);
                        if (!StringUtils.isBlank(coverPath)) {
                            coverImage.loadImage(coverPath);
                            coverImage.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 1://内容
                        ArrayList<String> result2 = data.getStringArrayListExtra("_result_file_list");
                        contentPath = result2.get(0);
                        if (!StringUtils.isBlank(contentPath)) {
                            contentImage.loadImage(contentPath);
                            contentImage.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 51://选择学校
                        if (data != null) {
                            school = data.getStringExtra("school");
                            if (schoolText != null) {
                                schoolText.setText(school);
                                schoolText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                        }
                        break;
                    case 61: {
                        if (data != null) {
                            // The name editor returns its text in the data extra; it is stored as
                            // it is, and validation is left to submit.
                            name = data.getStringExtra("data");
                            if (nameText != null) {
                                nameText.setText(name);
                                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
