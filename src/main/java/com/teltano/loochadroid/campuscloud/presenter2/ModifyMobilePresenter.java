/*
 * Changes the account's bound mobile number by sending the password, verification code and new
 * number to the server, then reports the outcome. submitForm stores the three fields in a Bundle
 * and restarts a ModifyMobileLoader under R.id.id_modify. The loader reads them back by the same
 * keys, calls RemoteActionProcessor.submitRequest, and routes the HttpResult to
 * handleModifyResult. That method destroys the loader and shows a toast for each failure. On
 * success it shows a dialog, and dismissing the dialog clears local state and restarts the app at
 * the product guide screen.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.FormPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProductGuide;
import com.teltano.loochadroid.campuscloud.view.MarkerView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.RemoteActionProcessor;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusNotificationHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class ModifyMobilePresenter extends LoaderPresenter<MarkerView> implements FormPresenter<MarkerView> {

    private static class ModifyMobileLoader extends NetworkDataLoader {

        public  ModifyMobileLoader(Context context,ModifyMobilePresenter modifyMobilePresenter){
            super(context,modifyMobilePresenter);
        }

        /**
         * The keys must match those written by submitForm. The return value is always null, so
         * success is judged only from the HttpResult codes.
         */
        public Void requestModify() throws ConnectException, ResponseCodeException, ServerResponseException {
            String password = getArgs().getString("password");
            String code = getArgs().getString("code");
            String phone = getArgs().getString("phone_number");
            ProcessorRegistry.getProcessor(RemoteActionProcessor.class).submitRequest(password, code, phone);
            return null;
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return requestModify();
        }

        @Override
        public void handleResult(Loader loader, HttpResult httpResult) {
            // The base handling runs before the presenter sees the result.
            super.handleResult(loader, httpResult);
            ((ModifyMobilePresenter)getPresenter()).handleModifyResult(loader, (HttpResult <Void>)httpResult);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The delivered data is treated as an HttpResult, not as the null returned by
            // loadData.
            handleResult(loader, (HttpResult)data);
        }
    }

    @Override
    public void submitForm(String password, String code, String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("password",password);
        bundle.putString("code", code);
        bundle.putString("phone_number",phoneNumber);
        // Restarting under the same id replaces a submission that is still running with the new
        // form values.
        restartLoader(R.id.id_modify, bundle,new ModifyMobileLoader(getContext(),this));
    }

    public void handleModifyResult(Loader<HttpResult<Void>> loader, HttpResult<Void> httpResult) {
        // Destroyed first, so a later submit always starts a fresh request.
        destroyLoader(loader.getId());
        // The HTTP code is checked before the app status. 401 means a wrong password, and any
        // other non-200 code gets the generic failure toast.
        if (httpResult.getHttpCode() == 401) {
            ToastHelper.showToast(BaseApplication.getInstance(),
                    R.string.password_error, 0, 1);
        } else if (httpResult.getHttpCode() != 200) {
            ToastHelper.showToast(BaseApplication.getInstance(),
                    R.string.modify_mobile_failure, 0, 1);
        } else {
            // Only a 200 response whose status code is the string 0 counts as success.
            if ("0".equals(httpResult.getStatusCode())) {
                showModifySuccessDialog();
            } else {
               // Worked example: status 2003 parses to 2003 and shows the wrong code toast. A
               // non-numeric status throws, and the catch prints it. Any code not listed below
               // shows nothing.
               try {
                   // 服务器错误
                   switch (Integer.parseInt(httpResult.getStatusCode())) {
                       // Unlike the other cases, this one calls the three-argument showToast.
                       case -1: // 网络错误
                           ToastHelper.showToast(
                                   BaseApplication.getInstance(),
                                   R.string.network_error_try_later, 0);
                           break;
                       // 手机号错误码
                       case 6:
                           ToastHelper.showToast(
                                   BaseApplication.getInstance(),
                                   R.string.prompt_phonenumber_input_format, 0,
                                   1);
                           break;
                       case 470:
                           // 提示已绑定该手机
                           ToastHelper.showToast(BaseApplication.getInstance(),
                                   R.string.bind_has_bind_mobile, 0, 1);
                           break;
                       case 2000:
                           // 提示被占用
                           ToastHelper.showToast(BaseApplication.getInstance(),
                                   R.string.bind_mobile_occupied, 0, 1);
                           break;
                       case 469:
                           // 该手机已被绑定
                           ToastHelper.showToast(
                                   BaseApplication.getInstance(),
                                   R.string.user_bind_mobile_has_been_account, 0,
                                   1);
                           break;
                       case 2003:
                           // 输入验证码错误
                           ToastHelper.showToast(
                                   BaseApplication.getInstance(),
                                   R.string.err_validate_code, 0, 1);
                           break;
                       case 2004:
                           // 验证码过期或未生成
                           ToastHelper.showToast(
                                   BaseApplication.getInstance(),
                                   R.string.err_validate_code_expire, 0, 1);
                           break;
                       case 2005:
                           ToastHelper.showToast(BaseApplication.getInstance(),
                                   R.string.prompt_pwd_input, 0, 1);
                           break;
                   }

               }catch (Exception e){
                   // The catch also covers exceptions thrown while showing the toasts, so the user
                   // may see no message at all.
                   e.printStackTrace();
               }
            }
        }
    }

    /**
     * The OK button has no listener of its own, so the work happens in the dismiss listener. That
     * listener also runs when the dialog is closed in any other way.
     */
    private void showModifySuccessDialog() {
        // 弹出修改成功提示框
        CustomDialog ComfirmLogin = new CustomDialog.Builder(
                getContext())
                .setTitle(R.string.alert_title)
                .setMessage(R.string.change_password_success_needrelogin)
                .setPositiveButton(R.string.ok, null)
                .create();
        // 添加dismiss事件。返回引导页面
        ComfirmLogin
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Steps clear session-bound state, the music notification registration,
                        // the stored student code and pending notifications, before the app is
                        // restarted.
                        MusicNotificationManager.getInstance().unregister();
                        CusAttQueryControl.clearStudentCode();
                        CampusNotificationHelper.getInstance().onCancelNotificationAction();
                        // 重启到引导页面
                        AppHelper.restartAppTo(getContext(),ActCampusProductGuide.class);
                        // Closing the current screen after the restart stops the user from
                        // returning to it. getContext must therefore be an activity.
                        getContext().finish();
                    }
                });

        ComfirmLogin.show();
    }
}
