/*
 * Handler under the RenRen label that never sends anything: share reports failure to the account's
 * host and returns null. authorize, when given a view, shows the share_failed text filled with the
 * channel's name. Availability rests on the inherited isTokenValid check.
 */
package com.teltano.share;

import android.content.Context;

import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochashareutil.R;
import com.teltano.social.account.RenrenAccount;
import com.teltano.social.account.SocialAccount;

import java.util.List;

/**
 * Share handler for the RenRen channel: a plain stand-in, since the platform's sign-in and share
 * service is an outside service this build does not carry. It is never authorized, so it is not
 * offered, and a share sent to it fails.
 */
public class RenRenShareHandler extends TimeUtil<RenrenAccount> {

    @Override
    public String getName() {
        return "RenRen";
    }

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    public int getMaxLength() {
        // Text for this channel is capped at 140 characters.
        return 140;
    }

    @Override
    public boolean isAvailable() {
        return isTokenValid();
    }

    @Override
    public boolean needsAuthorization() {
        return true;
    }

    @Override
    public void authorize(Context context, AuthView view) {
        // Without a view nothing is shown, and the context is never touched.
        if (view != null) {
            view.showToast(context.getString(R.string.share_failed, context.getString(R.string.share_renren)));
        }
    }

    @Override
    public boolean mentionUsers(Context context, List<UserEntity> users, AccountSelectListener listener, String hint) {
        return false;
    }

    @Override
    public Object share(SocialAccount model) {
        // TimeUtil.onShareFailed hands the host RenRen as the platform, with code -1.
        onShareFailed(null, model.getHost());
        return null;
    }
}
