/*
 * Logs in to the campus server by posting form fields on a background thread, using an account and
 * a password or a token from a third-party authorization. It then passes a User, a marker string
 * or null to a weakly held listener. Account, password and flags are set through setters before
 * execute; login reads them, may persist the returned user through UserManager, and onPostExecute
 * forwards the result. buildExpiredDialog and bindAccount drive a re-authorization flow in which
 * the platform's AuthView callback supplies the password and starts the task.
 */
package com.teltano.loochadroid.ui.controls.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.callback.DefaultShareManager;
import com.teltano.callback.ShareManager;
import com.teltano.share.TimeUtil;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.TimeoutException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ServerResponseUser;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringCipher;
import com.teltano.loochadroid.utils.StringUtils;
import com.seltevo.portalclient.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginTask extends AsyncTask<String, Void, Object> {
    protected static final String TAG = LoginTask.class.getSimpleName();

    private WeakReference<LoginListener> listener;
    /**
     * Third-party type code, mapped by platformName to the share handler used in
     * buildExpiredDialog.
     */
    private int loginType;
    private String account;
    /**
     * Sent as the auto form field unless empty; bindAccount sets it to "1".
     */
    private String autoFlag = "2";
    private String password;
    /**
     * When false, the returned user is persisted only if its mobile equals the stored mobile.
     */
    private boolean saveAlways = true;

    @Override
    protected Object doInBackground(String... os) {
        return this.login(os);
    }

    public interface LoginListener {
        void onLoginResult(Object result);
    }

    public LoginTask(LoginListener listener, int type) {
        this.listener = new WeakReference<LoginListener>(listener);
        this.loginType = type;
    }

    public void setAutoFlag(String autoFlag) {
        this.autoFlag = autoFlag;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSaveAlways(boolean flag) {
        this.saveAlways = flag;
    }

    /**
     * If params[0] is present and not blank, it is sent as expires_time. Returns the server's User
     * on HTTP 200 with status "0", "ERR_AUTH_TOKEN_LOST" on 401 and "LOGIN_ACCOUNTS_MAX_LIMIT" on
     * a TimeoutException. Returns null when the account or password is blank, the status is not
     * "0", another HTTP code comes back, or any other exception is thrown.
     */
    protected Object login(String... params) {
        User user;
        if (!StringUtils.isBlank(account) && !StringUtils.isBlank(password)) {
            try {
                ServerSetting.getServerSetting().loginAccount(this.account);
                user = new User();
                user.mobile = account;
                user.password = password;
                List<FormField> listFormField = new ArrayList<>();
                StringFormField ff = new StringFormField();
                ff.setName("version");
                ff.setBody(AppHelper.getClientTag());
                listFormField.add(ff);

                if (!TextUtils.isEmpty(autoFlag)) {
                    StringFormField ff5 = new StringFormField();
                    ff5.setName("auto");
                    ff5.setBody(autoFlag);
                    listFormField.add(ff5);
                }
                if (params != null && params.length > 0 && !StringUtils.isBlank(params[0])) {
                    FormField eti = new StringFormField();
                    eti.setName("expires_time");
                    eti.setBody(params[0]);
                    listFormField.add(eti);
                }
                // With a phone key present, an ex field carries the StringCipher output of
                // account, colon and phone key; initDefault runs before each use.
                if (!StringUtils.isBlank(LoochaSettings.getPhoneKey())) {
                    StringCipher.initDefault();
                    StringFormField formField = new StringFormField();
                    formField.setName("ex");
                    formField.setBody(StringCipher.process(account + ":" + LoochaSettings.getPhoneKey()));
                    listFormField.add(formField);
                    AppLogger.debug("openId", LoochaSettings.getPhoneKey());
                } else {
                    AppLogger.debug("openId", "no openId");
                }
                // The user object carries the credentials for executeForUser, alongside the form
                // fields.
                StatusEntityPair statusEntityPair = HttpManager.executeForUser(CampusApiPaths.login, listFormField, user);
                int statusCode = statusEntityPair.getCode();
                if (statusCode == 200) {
                    String result = HttpUtils.entityToString(statusEntityPair.getEntity());
                    AppLogger.debug(TAG, result);
                    ServerResponseUser responseUser = JsonSerializer.fromJsonSafe(result, ServerResponseUser.class);
                    String error = responseUser.getStatus();
                    AppLogger.error(TAG, "status error code = ", error);
                    if (error.equals("0")) {
                        // The returned user replaces the request user, and the password used for
                        // the request is copied onto it before it is stored or returned.
                        user = responseUser.user;
                        user.password = password;
                        if (saveAlways) {
                            UserManager.getInstance().login(user, false);
                        } else if (LoochaSettings.getMobile().equals(user.mobile)) {
                            UserManager.getInstance().login(user, false);
                        }
                        return user;
                    }
                } else if (statusCode == 401) {
                    return "ERR_AUTH_TOKEN_LOST";
                }
            } catch (TimeoutException e) {
                return "LOGIN_ACCOUNTS_MAX_LIMIT";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (listener != null && listener.get() != null) {
            listener.get().onLoginResult(o);
        }
    }

    /**
     * Maps type codes 1, 2, 3 and 7 to the handler names passed to ShareManager.getHandler; any
     * other code gives null.
     */
    public static String platformName(int type) {
        String string = null;
        switch (type) {
            case 2:
                string = "Sina";
                break;
            case 1:
                string = "Tecent";
                break;
            case 7:
                string = "WeiChat";
                break;
            case 3:
                string = "RenRen";
                break;
        }
        return string;
    }

    /**
     * Builds, without showing, a dialog whose OK button starts authorization with the platform for
     * loginType. When the AuthView receives a URL, the URL becomes the password, saveAlways is
     * applied, and the task executes with the expiry value as params[0]. Since an AsyncTask runs
     * only once, this task must not have been executed before that callback fires.
     */
    public CustomDialog buildExpiredDialog(final Context context, final boolean saveAlways) {
        return new CustomDialog.Builder(context).setTitleRes(com.teltano.loochashareutil.R.string.menu_dialog_default_title).setMessageRes(com.teltano.loochashareutil.R.string.token_outtime_relogin).setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareManager shareManager = DefaultShareManager.getInstance();
                shareManager.getHandler(platformName(loginType)).authorize(context, new AuthView() {
                    @Override
                    public void showToast(String message) {

                    }

                    @Override
                    public void showProgress() {

                    }

                    @Override
                    public void loadUrl(String url) {
                        LoginTask.this.saveAlways = saveAlways;
                        // The platform's expires-in value is multiplied by 1000; for example, 7200
                        // becomes 7200000, which login sends as expires_time.
                        long outtime = TimeUtil.getExpiresIn(platformName(loginType)) * 1000L;
                        LoginTask.this.setPassword(url);
                        LoginTask.this.execute(String.valueOf(outtime));
                    }
                });
            }
        }).setNegativeButtonRes(R.string.cancel, null).create();
    }

    /**
     * Uses the first bound account string containing "0" followed by the type code and "_", for
     * example "07_" for type 7. If none matches, the account stays null and login will return
     * null. The dialog is built with saveAlways false and shown, so the login runs only after the
     * user accepts and authorization delivers a URL.
     */
    public static void bindAccount(Context context, int type) {
        String binedAccount = null;
        String[] bindAccounts = LoochaSettings.getBindAccounts();
        for (String bindAccount : bindAccounts) {
            if (bindAccount.contains("0" + type + "_")) {
                binedAccount = bindAccount;
                break;
            }
        }
        // A User result shows the bind_account_fail string, and the max-limit marker shows its own
        // toast; null and other markers show nothing.
        LoginTask loginTask = new LoginTask(new LoginListener() {
            @Override
            public void onLoginResult(Object o) {
                if (o != null && o instanceof User) {
                    ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.bind_account_fail, Toast.LENGTH_SHORT);
                } else if (o != null && "LOGIN_ACCOUNTS_MAX_LIMIT".equals(o.toString())) {
                    ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.login_accounts_max_limit, Toast.LENGTH_SHORT);
                }
            }
        }, type);
        loginTask.setAccount(binedAccount);
        loginTask.setAutoFlag("1");
        CustomDialog customDialog = loginTask.buildExpiredDialog(context, false);
        customDialog.show();
    }
}
