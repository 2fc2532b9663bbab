/*
 * Shows the signed-in user's friends-news feed in a pull-to-refresh list, with a photo banner
 * above it that scales as the list is pulled. createPullToRefreshView builds everything: the list
 * and its adapter, a header row with the user's avatar and name, the link from pull distance to
 * the banner, and the CampusPhotoWallFragment presenter. The presenter then fills the list through
 * setData and the banner through showPhotos. The lifecycle methods pause and resume micro-video
 * playback and decoding with the activity, and onDestroy unregisters the adapter from music state
 * and releases the banner.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.CampusPhotoWallFragment;
import com.teltano.loochadroid.campuscloud.presenter.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.view.PhotoChangeView;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterFriendsNews;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;

/**
 * 朋友圈
 */
@ActivityConfig(needLogin = true)
public class ActFriendsNews extends PullToRefreshActivity<LoaderPresenter<PhotoChangeView>, ListView> implements PhotoChangeView {

    private PullToScaleView pullToScaleView;
    protected PhotoChangeLoadableImageView pullToScaleBody;
    protected View coverView;
    private UserAvatarView avatarView;
    private TextView nameView;

    /**
     * The same adapter instance backs the list and is registered with MusicService, so the
     * instance removed in onDestroy must be this one.
     */
    private AdapterFriendsNews friendsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.friends_circle);
        // Marks the friends-news notices (type 7) seen, which takes their badge off until new ones
        // arrive.
        MessageNoticeManager.getInstance().disableTypes(new int[]{7});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so video playback and decoding only run while the activity is in the
        // foreground.
        MicroVideoManager.getInstance().resume();
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicroVideoManager.getInstance().pause();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
        // A null divider plus a height of 1 leaves a one-pixel empty gap between rows instead of a
        // drawn line.
        ptrl.getRefreshableView().setDivider(null);
        ptrl.getRefreshableView().setDividerHeight(1);
        ptrl.getRefreshableView().setHeaderDividersEnabled(false);
        ptrl.getRefreshableView().setVerticalScrollBarEnabled(false);
        ptrl.setPullType(PullToRefreshBase.j.NOHEAD);
        // Although named footer, this view is added as a list header, so the user's avatar and
        // name sit above the first feed row.
        View footer = LayoutInflater.from(this).inflate(R.layout.empty_friends_new_header_view,null);
        avatarView = (UserAvatarView)footer.findViewById(R.id.id_loocha_item_avatar);
        // Raises the avatar above overlapping siblings in the header layout so it is not hidden by
        // them.
        avatarView.bringToFront();
        nameView = (TextView)footer.findViewById(R.id.id_loocha_item_name);
        ptrl.getRefreshableView().addHeaderView(footer);
        friendsAdapter = new AdapterFriendsNews(this);
        ptrl.getRefreshableView().setAdapter(friendsAdapter);
        pullToScaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);
        // Pull distance flows from the list to pullToScaleView and, after the line that sets its
        // pulling listener, on to pullToScaleBody, so pulling down scales the banner photo.
        ptrl.setPullYListener(pullToScaleView);
        pullToScaleBody = (PhotoChangeLoadableImageView) findViewById(R.id.id_pull_to_scale_body);
        coverView = findViewById(R.id.id_loocha_space_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cover area asks the presenter to load again.
                getPresenter().load();
            }
        });
        pullToScaleView.setOnPullToScaleViewPullingListener(pullToScaleBody);
        // The user is used without a null check; the activity is configured with needLogin, so a
        // logged-in user is expected here.
        User user = LoochaSettings.getCurrentUser();
        avatarView.setCacheUser(new FriendCache(user.getId(), user.name, user.avatar));
        nameView.setText(user.name);
        // The service instance can be null, and then the adapter gets no music state updates;
        // onDestroy repeats the check before removing it.
        if(MusicService.getInstance()!=null){
            MusicService.getInstance().addStateListener(friendsAdapter);
        }
        // The presenter is set only after friendsAdapter and pullToScaleBody exist, because
        // setData and showPhotos use them directly.
        setPresenter(new CampusPhotoWallFragment());
        return ptrl;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_friend_news;
    }

    @Override
    public void setData(Cursor c, boolean isNextPage) {
        // isNextPage is ignored: every result replaces the whole cursor, so the presenter must
        // supply all rows loaded so far, not just the new page.
        friendsAdapter.changeCursor(c);
    }

    @Override
    public void showPhotos(PhotoChangeLoadableImageView.PhotoItem[] items) {
        pullToScaleBody.setPhotos(items);
    }

    @Override
    protected void onDestroy() {
        if(MusicService.getInstance()!=null){
            MusicService.getInstance().removeStateListener(friendsAdapter);
        }
        // Guards against the banner never having been created.
        if(pullToScaleBody != null) {
            pullToScaleBody.release();
        }
        // Pause in onPause can be undone, but stop ends micro-video playback for good once the
        // activity is gone.
        MicroVideoManager.getInstance().stop();
        super.onDestroy();
    }
}
