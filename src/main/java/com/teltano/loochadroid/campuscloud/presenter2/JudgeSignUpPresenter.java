/*
 * Runs the judge sign-up form. onResult opens ActCampusEdit for each text field with its own
 * character limit and request code. onActivityResult routes the returned "data" string to the
 * matching view setter, while request codes 67 and 68 take the first path from "_result_file_list"
 * instead. The commit button first requires a bound mobile number, then, guarded by isCommiting,
 * packs the type, the form object and a path string into a Bundle for SignUpLoader. SignUpLoader
 * calls updateJudgeInfo on the ActivityJudgeDao processor and returns the result to
 * onSignUpResult, which shows a toast for the status code, finishes on success and clears the
 * guard.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ActivityJudgeDao;
import com.teltano.loochadroid.campuscloud.presenter.PositionPickerView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.view.ActivityJudgeDetailView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;

public class JudgeSignUpPresenter extends LoaderPresenter<ActivityJudgeDetailView> implements PositionPickerView<ActivityJudgeDetailView> {

    /**
     * Cleared at the end of onSignUpResult for every result, including non-200 ones, which lets
     * the user commit again.
     */
    private boolean isCommiting;

    /**
     * Read from the launching Intent and sent unchanged as the first argument of updateJudgeInfo.
     */
    private String type;

    @Override
    public void onFirstStart() {
        // type is read before super.onFirstStart() runs.
        Intent intent = getContext().getIntent();
        type = intent.getStringExtra("type");
        super.onFirstStart();
    }

    @Override
    public void onResult(int id) {
        Intent intent;
        switch (id) {
            case R.id.id_campus_real_name:
                intent = new Intent(getContext(), ActCampusEdit.class);
                // Each edit screen gets its own limit and request code: 12 characters and code 61
                // here, 60 and 64 for work, 60 and 65 for company or school, and 18 and 66 for the
                // ID card. onActivityResult matches on those codes.
                intent.putExtra("editLimit", 12);
                intent.putExtra("title", getContext().getString(R.string.profile_edit_name));
                CampusActivityManager.startForResultIfAllowed(getContext(), intent, 61);
                break;
            case R.id.id_upload_cover:
                // These two cases only switch the view's editable state, on for one control and
                // off for the other.
                getView().setEditable(true);
                break;
            case R.id.id_image_show2:
                getView().setEditable(false);
                break;
            case R.id.id_real_name_upload_cancel:
                // Cancel closes the screen without sending anything.
                getContext().finish();
                break;
            case R.id.id_campus_real_work:
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 60);
                intent.putExtra("title", getContext().getString(R.string.company_work));
                CampusActivityManager.startForResultIfAllowed(getContext(), intent, 64);
                break;
            case R.id.id_campus_real_company_or_school:
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 60);
                intent.putExtra("title", getContext().getString(R.string.company_or_scholl));
                CampusActivityManager.startForResultIfAllowed(getContext(), intent, 65);
                break;
            case R.id.id_campus_real_id_card:
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 18);
                intent.putExtra("title", getContext().getString(R.string.id_card));
                CampusActivityManager.startForResultIfAllowed(getContext(), intent, 66);
                break;
            case R.id.id_real_name_upload_commit:
                // When isMobileBound() returns false, the user is sent to bind a mobile
                // number and nothing is submitted.
                if (!AppHelper.isMobileBound()) {
                    AppHelper.showToastWithType(getContext().getString(R.string.need_bind_mobile), Toast.LENGTH_SHORT, 1);
                    AppHelper.startBindActivity();
                    return;
                }
                // the flag keeps a second tap from sending the form twice
                if (getView().isLoggedIn() && !isCommiting) {
                    isCommiting = true;
                    // The progress opened here is closed in onSignUpResult.
                    showMessage("", true);
                    Bundle args = new Bundle();
                    args.putString("type", type);
                    // The view's onScrollEnd() supplies the form object. It must be Serializable
                    // to go into the Bundle, and SignUpLoader casts it back to ActivityJudgeInfo.
                    args.putSerializable("judge_info", getView().onScrollEnd());
                    // This string from isToastShowing() travels as "id_card_path" and becomes the
                    // third argument of updateJudgeInfo.
                    args.putString("id_card_path", getView().isToastShowing());
                    restartLoader(R.id.id_upload_content, args, new SignUpLoader(getContext(), this));
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen, or one that returns no Intent, leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        switch (requestCode) {
            // Each code sends the "data" extra from the matching ActCampusEdit screen to one view
            // setter; for example, the name edit opened with 61 lands in setName.
            case 61:
                if (data != null)
                    getView().setName(data.getStringExtra("data"));
                break;
            case 64:
                if (data != null)
                    getView().setScore(data.getStringExtra("data"));
                break;
            case 65:
                if (data != null)
                    getView().setComment(data.getStringExtra("data"));
                break;
            case 66:
                if (data != null)
                    getView().setDate(data.getStringExtra("data"));
                break;
            case 67:
                if (data != null) {
                    // Only the first path of the list is used; a missing or empty list leaves the
                    // view as it is.
                    final ArrayList<String> mIdCard = data
                            .getStringArrayListExtra("_result_file_list");
                    if (mIdCard != null && mIdCard.size() > 0) {
                        getView().setTeacher(mIdCard.get(0));
                    }
                }
                break;
            case 68:
                if (data != null) {
                    final ArrayList<String> mComment = data
                            .getStringArrayListExtra("_result_file_list");
                    if (mComment != null && mComment.size() > 0) {
                        getView().setRemark(mComment.get(0));
                    }
                }
                break;
        }
    }

    /**
     * Destroys the loader and dismisses progress before looking at the result. A non-200 HTTP code
     * shows nothing. For 200 the status string is parsed: 0 shows success and finishes the
     * activity, each listed code has its own message and keeps the form open, and any other code
     * falls back to the generic failure string.
     */
    private void onSignUpResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        destroyLoader(loader.getId());
        dismissProgress();
        if (200 == result.getHttpCode()) {
            switch (ValueParser.parseInt(result.getStatusCode())) {
                case 0:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judges_sign_up_commit_success, Toast.LENGTH_SHORT, 1);
                    getContext().finish();
                    break;
                case 1:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judges_sign_up_apply_for_error, Toast.LENGTH_SHORT, 1);
                    break;
                case 6:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judges_sign_up_params_error, Toast.LENGTH_SHORT, 1);
                    break;
                case 3516:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.activity_template_not_exist, Toast.LENGTH_SHORT, 1);
                    break;
                case 3517:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judge_qualification_delete, Toast.LENGTH_SHORT, 1);
                    break;
                case 3518:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.activity_not_support_judge_enroll, Toast.LENGTH_SHORT, 1);
                    break;
                case 3524:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.un_enroll_time, Toast.LENGTH_SHORT, 1);
                    break;
                case 3507:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judge_info_checking, Toast.LENGTH_SHORT, 1);
                    break;
                case 3508:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.judges_sign_up_apply_for_success, Toast.LENGTH_SHORT, 1);
                    break;
                case 3503:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.is_player_not_judge, Toast.LENGTH_SHORT, 1);
                    break;
                default:
                    ToastHelper.showToast(BaseApplication.getInstance(), R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);
                    break;
            }
        }
        // Reached for every result delivered here, so the guard never stays set after this
        // callback runs.
        isCommiting = false;
    }

    /**
     * Sends the sign-up form from its Bundle. loadData yields null, so onSignUpResult relies only
     * on the HTTP and status codes.
     */
    private static class SignUpLoader extends NetworkDataLoader {

        public SignUpLoader(Context context, JudgeSignUpPresenter presenter) {
            super(context, presenter);
        }

        public Void submitSignUp() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle args = getArgs();
            String type = args.getString("type");
            // The Bundle gives back a Serializable, which is cast to the ActivityJudgeInfo the
            // presenter put in.
            ActivityJudgeInfo judgeInfo = (ActivityJudgeInfo) args.getSerializable("judge_info");
            String idCardPath = args.getString("id_card_path");
            ProcessorRegistry.getProcessor(ActivityJudgeDao.class).updateJudgeInfo(type, judgeInfo, idCardPath);
            return null;
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return submitSignUp();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            HttpResult<Void> httpResult = (HttpResult<Void>) data;
            handleResult(loader, httpResult);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // Base handling runs first; when getPresenter() returns null, onSignUpResult is not
            // called.
            super.handleResult(loader, result);
            if (null != getPresenter()) {
                ((JudgeSignUpPresenter) getPresenter()).onSignUpResult(loader, result);
            }
        }
    }
}
