/*
 * Frameless menu dialog offering content categories and campus sections. Tapping an entry plays a
 * slide animation, opens an activity through CampusActivityManager.startIfAllowed, then dismisses
 * the dialog; tapping the background only dismisses it. The category entries (home, picture,
 * music, voice, video) share one path that opens ActWaterfallSubject with type and title extras,
 * while each other entry opens its own activity and returns early. The static activityByMenuId
 * table is a separate lookup from numeric menu ids to activity classes.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWaterfallSubject;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoveArea;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushClassify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolInfo;
import com.teltano.loochadroid.ui.view.MenuItemView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ScreeningDialog extends Dialog implements View.OnClickListener {

    private Animation slideAnimation;
    /**
     * Ids 11–19, 20–24 and 56–59 (18 ids) map to ActWaterfallSubject; ids 30–34 and 36 (6 ids) map
     * to ActCampusPush. Any id not listed, such as 35, gives null from get().
     */
    public static final SparseArray<Class<?>> activityByMenuId = new SparseArray<Class<?>>();
    static {
        activityByMenuId.put(11, ActWaterfallSubject.class);
        activityByMenuId.put(12, ActWaterfallSubject.class);
        activityByMenuId.put(13, ActWaterfallSubject.class);
        activityByMenuId.put(14, ActWaterfallSubject.class);
        activityByMenuId.put(15, ActWaterfallSubject.class);
        activityByMenuId.put(16, ActWaterfallSubject.class);
        activityByMenuId.put(17, ActWaterfallSubject.class);
        activityByMenuId.put(18, ActWaterfallSubject.class);
        activityByMenuId.put(19, ActWaterfallSubject.class);
        activityByMenuId.put(56, ActWaterfallSubject.class);
        activityByMenuId.put(57, ActWaterfallSubject.class);
        activityByMenuId.put(58, ActWaterfallSubject.class);
        activityByMenuId.put(59, ActWaterfallSubject.class);

        activityByMenuId.put(33, ActCampusPush.class);
        activityByMenuId.put(34, ActCampusPush.class);
        activityByMenuId.put(31, ActCampusPush.class);
        activityByMenuId.put(30, ActCampusPush.class);
        activityByMenuId.put(32, ActCampusPush.class);
        activityByMenuId.put(36, ActCampusPush.class);

        activityByMenuId.put(20, ActWaterfallSubject.class);
        activityByMenuId.put(21, ActWaterfallSubject.class);
        activityByMenuId.put(22, ActWaterfallSubject.class);
        activityByMenuId.put(23, ActWaterfallSubject.class);
        activityByMenuId.put(24, ActWaterfallSubject.class);
    }
    public ScreeningDialog(Context context) {
        super(context, R.style.CustomDialog_NoFrame);
        this.context = context;
        // Loaded once here and reused for every tap.
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_type_push_up_fade);
    }

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_screening_dialog, null);
        setContentView(rootView);
        // Fires only for taps that no entry consumes, because each entry has its own listener
        // below.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MenuItemView homeMenu = (MenuItemView) rootView.findViewById(R.id.id_home);
        // Uses the same test as the home branch of onClick, so the label matches the title of the
        // page it opens: 1 gives "hotest", anything else "newest".
        homeMenu.setText(getContext().getResources().getString(CachedSpaceMessage.getHomePageTypeB() == 1 ? R.string.hotest : R.string.newest));
        homeMenu.setOnClickListener(this);
        rootView.findViewById(R.id.id_school).setOnClickListener(this);
        rootView.findViewById(R.id.id_picture).setOnClickListener(this);
        rootView.findViewById(R.id.id_music).setOnClickListener(this);
        rootView.findViewById(R.id.id_voice).setOnClickListener(this);
        rootView.findViewById(R.id.id_video).setOnClickListener(this);
        rootView.findViewById(R.id.id_pk).setOnClickListener(this);
        rootView.findViewById(R.id.id_pair).setOnClickListener(this);
        rootView.findViewById(R.id.id_test).setOnClickListener(this);
        rootView.findViewById(R.id.id_daqian_world).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Played on the tapped view for every id, including unknown ones that reach default.
        v.startAnimation(slideAnimation);
        Intent intent = new Intent();
        int type = 0;
        int location = 0;
        switch (v.getId()){
            case R.id.id_home:
                // The cached home page type is passed straight through as the type extra. For
                // example, type 1 opens with the "hotest" title.
                type = CachedSpaceMessage.getHomePageTypeB();
                location = CachedSpaceMessage.getHomePageTypeB() == 1 ? R.string.hotest : R.string.newest;
                break;
            case R.id.id_school:
                // Section entries start their own activity and return early, bypassing the shared
                // waterfall extras below.
                intent.setClass(context, ActCampusSchoolInfo.class);
                CampusActivityManager.startIfAllowed(context,intent);
                dismiss();
                return;
            case R.id.id_picture:
                type = 3;
                location = R.string.select_type_picture;
                break;
            case R.id.id_music:
                type = 4;
                location = R.string.select_type_music;
                break;
            case R.id.id_voice:
                type = 6;
                location = R.string.select_type_voice;
                break;
            case R.id.id_video:
                type = 5;
                location = R.string.select_type_video;
                break;
            case R.id.id_pk:
                intent.setClass(context, ActCampusHomePKAreaInfo.class);
                CampusActivityManager.startIfAllowed(context,intent);
                dismiss();
                return;
            case R.id.id_pair:
                intent.setClass(context, ActCampusLoveArea.class);
                CampusActivityManager.startIfAllowed(context,intent);
                dismiss();
                return;
            case R.id.id_test:
                intent.setClass(context, ActCampusFunnyTestMain.class);
                CampusActivityManager.startIfAllowed(context,intent);
                dismiss();
                return;
            case R.id.id_daqian_world:
                intent.setClass(context, ActCampusPushClassify.class);
                CampusActivityManager.startIfAllowed(context, intent);
                dismiss();
                return;
            default:
                // An unrecognised id does nothing else and leaves the dialog open.
                return;
        }
        // Shared category path. For example, picture sends home=false, type=3 and the
        // select_type_picture string as title.
        intent.setClass(context,ActWaterfallSubject.class);
        intent.putExtra("home",false);
        intent.putExtra("type", type);
        intent.putExtra("title",context.getString(location));
        CampusActivityManager.startIfAllowed(context,intent);
        dismiss();
    }
}
