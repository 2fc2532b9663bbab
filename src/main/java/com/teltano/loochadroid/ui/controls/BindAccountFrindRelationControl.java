/*
 * Shows a paged, pull-to-refresh list of recommended friends from one external account platform,
 * chosen by flag as 1, 2 or 3. It queries the bind-recommend URI with that platform's last
 * requested page, the flag and the type. When the platform is not bound, either per the saved bind
 * accounts or after a successful page result of -2, a placeholder is shown, and tapping it starts
 * that platform's authorization. The chain then runs through loginCallback.loadUrl,
 * loginHelper.refreshAccount, bindCallback.onAccountResult, BindAccountTask and bindListener, and
 * a successful bind reloads and refreshes the list.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsOtherPlatform;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsRecommend;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.tasks.LoginTask;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthProvider;
import com.teltano.login.AuthView;
import com.teltano.callback.DefaultShareManager;
import com.teltano.share.RenRenShareHandler;
import com.teltano.share.SinaShareHandler;
import com.teltano.share.TencentShareHandler;
import com.teltano.share.TimeUtil;

public class BindAccountFrindRelationControl extends AbstractControlPullToRefresh {
    private AdapterFriendsRecommend adapter;
    /**
     * Platform selector, 1, 2 or 3. Any other value matches no switch case, so no placeholder
     * images are set and no login starts.
     */
    private int flag = 1;
    /**
     * Defaults to 0, which picks AdapterFriendsOtherPlatform. Only -1, set before the adapter is
     * first built, picks AdapterFriendsRecommend.
     */
    private int preTab;

    private String type;
    private String accessToken;
    private String openId;
    private String inviteMessage;

    /**
     * Last requested page per platform key, so each flag resumes from its own page when
     * clearSelectionArgs builds the query.
     */
    private SparseArray<String> statusByType;
    private AuthProvider loginHelper;
    private CustomProgressDialog progressDialog;
    private View noExistView;
    private ImageView noExistIcon;
    private ImageView noExistTips;

    public BindAccountFrindRelationControl(Context context) {
        super(context);
    }

    public BindAccountFrindRelationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlag(int type) {
        this.flag = type;
        if (adapter != null) {
            adapter.inviteType = type;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void inflateContent(Context context) {
        // Each of the three platforms starts at page "0".
        statusByType = new SparseArray<>();
        statusByType.put(1, "0");
        statusByType.put(2, "0");
        statusByType.put(3, "0");

        super.inflateContent(context);

        noExistView = findViewById(R.id.id_campus_bind_no_exist);
        noExistIcon = (ImageView) findViewById(R.id.id_campus_bind_no_exist_icon);
        noExistTips = (ImageView) findViewById(R.id.id_campus_bind_no_exist_tips);

        // The placeholder doubles as the login button for the current flag.
        noExistView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BindAccountFrindRelationControl.this.startLogin();
            }
        });
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The adapter is built once, so preTab, type and inviteMessage are read only here. Their
        // setters have no effect on an adapter that already exists.
        if (adapter == null) {
            if (preTab == -1){
                adapter = new AdapterFriendsRecommend(getContext());
            }else {
                adapter = new AdapterFriendsOtherPlatform(getContext());
            }
            adapter.avatarClickEnabled = false;
            adapter.setRecommendMode(type);
            adapter.setInviteSource(inviteMessage);
        }
        return adapter;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public void clearSelectionArgs() {
        // The argument order is the page for the current flag, then the flag, then the type. For
        // example, after loadPage("3") with flag 2, the arguments become ["3", "2", type].
        selectionArgs.clear();
        selectionArgs.add(statusByType.get(flag));
        selectionArgs.add(String.valueOf(flag));
        selectionArgs.add(type);
    }

    @Override
    public int getAsyncQueryToken() {
        return 90101;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.BIND_RECOMMEND_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 90102;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.BIND_RECOMMEND_UPDATE;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control_pull_to_refresh_bind;
    }

    /**
     * Refreshes the placeholder from the saved bindings before loading, so it reflects the current
     * binding state while page one is requested.
     */
    public void reload(boolean readyCallBack) {
        requestingData = false;
        updateNoExistView();
        super.loadFirstPage();
    }

    @Override
    public void loadPage(String page) {
        // Records the page under the current flag before the request, so the following query sends
        // it.
        statusByType.put(flag, page);
        super.loadPage(page);
    }

    @Override
    protected void resetRequestState(int pageId, boolean success) {
        // On success, page id -2 shows the placeholder and -3 hides it and calls
        // LoginTask.bindAccount for the flag. Every other case, including failures, hides it, and
        // the base class always runs afterwards.
        if (success && pageId == -2) {
            showNoExistView();
        } else if (success && pageId == -3) {
            hideNoExistView();
            LoginTask.bindAccount(getContext(), flag);
        } else {
            hideNoExistView();
        }

        super.resetRequestState(pageId, success);
    }

    private void showNoExistView() {
        noExistView.setVisibility(View.VISIBLE);
        switch (flag) {
            case 1:
                noExistIcon.setImageResource(R.drawable.ic_tencent_b);
                noExistTips.setImageResource(R.drawable.campus_bind_qq_accounts_line);
                break;
            case 2:
                noExistIcon.setImageResource(R.drawable.ic_sina_b);
                noExistTips.setImageResource(R.drawable.campus_bind_sina_accounts_line);
                break;
            case 3:
                noExistIcon.setImageResource(R.drawable.ic_renren_b);
                noExistTips.setImageResource(R.drawable.campus_bind_renren_accounts_line);
                break;
        }
    }

    private void hideNoExistView() {
        noExistView.setVisibility(View.GONE);
    }

    /**
     * Each saved entry is read as "<platform>_<rest>". A null array leaves all three platforms
     * unbound. A prefix that is not a number is logged and skipped. For example, "2_abc" marks
     * platform 2 as bound, so with flag 2 the placeholder is hidden.
     */
    private void updateNoExistView() {
        String[] bindAccounts = LoochaSettings.getBindAccounts();
        boolean isQQBind = false, isSinaBind = false, isRenRenBind = false;
        if (bindAccounts != null) {
            for (String account : bindAccounts) {
                String[] temp = account.split("_");
                // split drops trailing empty strings, so both "2" and "2_" give one element and
                // are skipped.
                if (temp == null || temp.length <= 1)
                    continue;
                try {
                    if (1 == Integer.parseInt(temp[0]))
                        isQQBind = true;
                    else if (2 == Integer.parseInt(temp[0]))
                        isSinaBind = true;
                    else if (3 == Integer.parseInt(temp[0]))
                        isRenRenBind = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Uses the same images as showNoExistView, but shows them only when the current flag's
        // platform is not bound.
        switch (flag) {
            case 1:
                if (!isQQBind) {
                    noExistView.setVisibility(View.VISIBLE);
                    noExistIcon.setImageResource(R.drawable.ic_tencent_b);
                    noExistTips.setImageResource(R.drawable.campus_bind_qq_accounts_line);
                } else
                    hideNoExistView();
                break;
            case 2:
                if (!isSinaBind) {
                    noExistView.setVisibility(View.VISIBLE);
                    noExistIcon.setImageResource(R.drawable.ic_sina_b);
                    noExistTips.setImageResource(R.drawable.campus_bind_sina_accounts_line);
                } else
                    hideNoExistView();
                break;
            case 3:
                if (!isRenRenBind) {
                    noExistView.setVisibility(View.VISIBLE);
                    noExistIcon.setImageResource(R.drawable.ic_renren_b);
                    noExistTips.setImageResource(R.drawable.campus_bind_renren_accounts_line);
                } else
                    hideNoExistView();
                break;
        }
    }

    /**
     * The handler is stored in loginHelper because loginCallback later calls refreshAccount on it.
     * A flag outside 1 to 3 does nothing.
     */
    private void startLogin() {
        DefaultShareManager mManager = (DefaultShareManager) DefaultShareManager.getInstance();
        switch (flag) {
            case 1:
                loginHelper = mManager.getHandler("Tecent");
                ((TencentShareHandler) loginHelper).authorize(getContext(), loginCallback);
                break;
            case 2:
                loginHelper = mManager.getHandler("Sina");
                ((SinaShareHandler) loginHelper).authorize(getContext(), loginCallback);
                break;
            case 3:
                loginHelper = mManager.getHandler("RenRen");
                ((RenRenShareHandler) loginHelper).authorize(getContext(), loginCallback);
                break;
        }
    }

    /**
     * The dialog is built once and cannot be cancelled. show is posted to this view's message
     * queue rather than called directly.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.loading_please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        post(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only loadUrl acts. The progress and toast callbacks are left empty.
     */
    private AuthView loginCallback = new AuthView() {
        @Override
        public void showProgress() {
        }

        // The token is stored before refreshAccount, because bindCallback sends it along with the
        // open id.
        @Override
        public void loadUrl(String accessToken) {
            BindAccountFrindRelationControl.this.accessToken = accessToken;
            loginHelper.refreshAccount(accessToken, bindCallback);
            showProgress();
        }

        @Override
        public void showToast(String errMsg) {
        }
    };

    /**
     * Stores the open id and runs BindAccountTask with the open id, the token saved in loadUrl,
     * and the expiry in milliseconds as a string.
     */
    private AccountSelectListener bindCallback = new AccountSelectListener() {
        @Override
        public void onAccountResult(Object openId, int type) {
            BindAccountFrindRelationControl.this.openId = openId.toString();
            AppLogger.debug("AsyncControl",openId.toString());
            // The multiplication is done in long. For example, an expiry of 7200 seconds becomes
            // "7200000".
            long expTime = TimeUtil.getExpiresIn(LoginTask.platformName(type)) * 1000L;
            new ActCampusBindAccounts.BindAccountTask(bindListener, type).execute(BindAccountFrindRelationControl.this.openId, accessToken, expTime + "");
        }

        // Errors are ignored, so no bind task starts and the list stays as it was.
        @Override
        public void onAccountError(int type, String errMsg) {
        }
    };

    /**
     * On success, the data is marked not loaded, the request is flagged as automatic, and the list
     * reloads and refreshes. onBindFinished dismisses the dialog whatever the result.
     */
    private ActCampusBindAccounts.BindResultListener bindListener = new ActCampusBindAccounts.BindResultListener() {

        @Override
        public void onBindResult(int sourceType, boolean isSuccess) {
            if (isSuccess) {
                setDataLoaded(false);
                setFromAutomaticRequest(true);
                reload(true);
                onRefresh();
            }
        }

        @Override
        public void onBindFinished() {
            dismissProgress();
        }
    };

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    /**
     * Set this to -1 before the first getLoadContentAdapter call to get the recommend adapter.
     */
    public void setPreTab(int preTab) {
        this.preTab = preTab;
    }
}
