/*
 * Base of the per-platform share handlers, built on BaseLoginHandler. Subclasses supply a label, a
 * length limit, availability, authorization and the share call, and this class reports back under
 * that label. execute runs share directly, and onShareFailed passes the label with code -1 to a
 * non-null ShareCallback. showMessage hops to the main thread through one Handler that every
 * handler shares. getExpiresIn reads a saved value for each platform from the share_token
 * preferences.
 */
package com.teltano.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.teltano.callback.ShareCallback;
import com.teltano.login.AccountSelectListener;
import com.teltano.login.auth.BaseLoginHandler;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.social.account.SocialAccount;

import java.util.List;

/**
 * The share handler of one platform: whether it can share now, how it is authorized, and the
 * share itself, which runs on the share thread and reports to the account's host.
 */
public abstract class TimeUtil<T extends SocialAccount> extends BaseLoginHandler {

    /**
     * Static, so every handler uses this one Handler; it is bound to the main looper, so posted
     * toasts run on the UI thread whatever thread calls showMessage.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The platform label, such as "Sina"; the key of the handler in ShareManager.
     */
    public abstract String getName();

    protected abstract String getBaseUrl();

    /**
     * The longest text the platform takes.
     */
    public abstract int getMaxLength();

    public abstract boolean isAvailable();

    /**
     * Whether the platform needs its images downloaded and the user authorized before sharing.
     */
    public abstract boolean needsAuthorization();

    public abstract boolean mentionUsers(Context context, List<UserEntity> users, AccountSelectListener listener, String hint);

    /**
     * Shares the account's content; the platform's answer, or null when it failed.
     */
    public abstract Object share(SocialAccount model);

    @Override
    public String getPlatform() {
        // The login side reports the same label that the share side uses.
        return getName();
    }

    public Object execute(SocialAccount model) {
        return share(model);
    }

    /**
     * Called before the images of a share are downloaded.
     */
    public void prepare() {
    }

    protected Context getContext() {
        return BaseApplication.getInstance();
    }

    /**
     * Shows the message as a toast, from any thread.
     */
    public void showMessage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppHelper.showToast(message);
            }
        });
    }

    protected void markShared(SocialAccount model) {
        model.setShared(true);
    }

    /**
     * Called when a share went through. ShareManager reports the result that share returns to the
     * callback, once; reporting here too would count the share twice.
     */
    public void onShareComplete(ShareCallback callback) {
    }

    public void onShareFailed(String errMsg, ShareCallback callback) {
        if (callback != null) {
            // A failure always carries code -1, with getName() as the platform.
            callback.onFailed(getName(), -1);
        }
    }

    /**
     * Invites the users to the app through the platform; a platform that cannot reports an error.
     */
    public void inviteFriends(Context context, List<?> users, AccountSelectListener listener) {
        if (listener != null) {
            // The label is turned into a platform code for the listener, with no further detail.
            listener.onAccountError(SocialAccount.PlatformType.codeFromLabel(getName()), null);
        }
    }

    /**
     * The lifetime in seconds of the platform's last saved authorization, 0 when there is none.
     */
    public static long getExpiresIn(String platform) {
        // Read from the private share_token preferences; for platform Sina the key is
        // Sina_expires_time, and a missing key gives the default 0.
        SharedPreferences prefs = AppHelper.getAppContext().getSharedPreferences("share_token", Context.MODE_PRIVATE);
        return prefs.getLong(platform + "_expires_time", 0);
    }
}
