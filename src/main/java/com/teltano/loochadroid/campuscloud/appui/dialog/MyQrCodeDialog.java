/*
 * Dialog showing the logged-in user's QR code with their avatar, name, college name and gender
 * icon. Everything is looked up and filled once in onCreate, after the layout is set. The QR image
 * comes from a key built from the login user id, the name and avatar from the cached profile, and
 * the gender from a profile read back from preferences. Tapping outside the dialog closes it.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.StudentDao;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;

public class MyQrCodeDialog extends Dialog {

    /**
     * The view fields are public but stay null until onCreate has run initViews.
     */
    public UserAvatarLoadableImageView avatarView;
    public TextView nameView;
    public LoadableBigImageView qrCodeView;
    public ImageView sexView;
    public TextView introView;

    Context context;

    public MyQrCodeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyQrCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_qr_code_dialog);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_avatar);
        nameView = (TextView) findViewById(R.id.id_name);
        qrCodeView = (LoadableBigImageView) findViewById(R.id.id_my_qr_code);
        // The QR image key is derived from the login user id through the StudentDao processor.
        qrCodeView.loadImage(ProcessorRegistry.getProcessor(StudentDao.class).buildStudentKey(LoochaSettings.getLoginUserId()));
        sexView = (ImageView) findViewById(R.id.id_sex);
        introView = (TextView) findViewById(R.id.id_introduction);

        ProfileCache currentUser = CampusPreferences.getCachedInfo();
        // Wrapped in a FriendCache only to get its display name from the id, name and avatar.
        FriendCache user = new FriendCache(currentUser.userId, currentUser.name, currentUser.avatar);
        avatarView.loadImage(currentUser.avatar);
        String name = user.getDisplayName();
        // Names longer than 10 characters are cut to their first 8 plus "...". For example, a
        // 12-character name shows as 11 characters; a name of exactly 10 is shown whole.
        if (name.length() > 10)
            nameView.setText(name.substring(0, 8) + "...");
        else
            nameView.setText(name);
        introView.setText(CampusPreferences.getCollegeName(getContext()));
        // A separate, fresh profile filled from preferences supplies the gender. 1 shows the boy
        // icon, 2 the girl icon, and any other value leaves the layout's default image.
        ProfileCache profileCache = new ProfileCache();
        StudentProcessor.loadProfileFromPrefs(profileCache);
        if (profileCache.gender == 1) {
            sexView.setImageResource(R.drawable.ic_boy_blue);
        } else if (profileCache.gender == 2) {
            sexView.setImageResource(R.drawable.ic_girl_red);
        }
    }
}
