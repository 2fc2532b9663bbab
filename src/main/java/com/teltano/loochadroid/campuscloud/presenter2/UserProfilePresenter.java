/*
 * Drives a user profile screen. On first start it reads either a cached friend or a user id from
 * the launching intent. It then starts a set of loaders, each fetching one slice of the profile:
 * local cache, server record, photos, realtime counters or location. Each loader hands its result
 * to a private callback here, which updates the view and destroys that loader. Fields such as
 * userId, realtimeInfo, relationId, blocked and location carry state between those callbacks, so
 * later actions like love, praise, block and heartbeat depend on earlier loads having filled them.
 * User actions either open another activity through CampusActivityManager or start a loader or
 * task whose outcome returns through onResult, onLoaderResult or onDismiss.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActComplain;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.RelationDao;
import com.teltano.loochadroid.campuscloud.dao.StudentDao;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.presenter.FriendListView;
import com.teltano.loochadroid.campuscloud.presenter.LoaderContextView;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultView;
import com.teltano.loochadroid.campuscloud.task.BuzzingDeleteLoader;
import com.teltano.loochadroid.campuscloud.task.GroupMemberSaveTask;
import com.teltano.loochadroid.campuscloud.task.SetFriendAliasTask;
import com.teltano.loochadroid.campuscloud.task.StatusUpdateLoader;
import com.teltano.loochadroid.campuscloud.view.StudentRealtimeView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftReturn;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSignatureList;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserEditPhoto;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.PointDouble;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.presenter.LoaderPresenter;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.StudentCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.cachebean.SyncFileCacheBean;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class UserProfilePresenter extends LoaderPresenter<StudentRealtimeView> implements DialogInterface.OnDismissListener, LbsDialog.LbsCallback, LoaderResultView<StudentRealtimeView>, FriendListView<StudentRealtimeView>, LoaderContextView<FragmentActivity, StudentRealtimeView>, UploadListener {

    /**
     * Set only inside loadUser. When the screen opens with a cached friend, onFirstStart calls
     * loadLocation but not loadUser, so this stays null on that path.
     */
    private String userId;
    /**
     * Last realtime info from the server, null until RealtimeInfoLoader returns an entity. The
     * love, praise and gift paths change it in place and push the same object back to the view.
     * toggleLove and onPraiseClick do nothing while it is null.
     */
    private StudentRealtimeInfo realtimeInfo;
    /**
     * Read from the "campus_group_member" extra. deleteMember wraps it in a one-element list for
     * GroupMemberSaveTask.
     */
    private GMember groupMember;
    /**
     * Built on first use by showAddFriendDialog and reused afterwards; onDismiss compares against
     * it to recognise its own dialog.
     */
    private AddFriendWithVoiceDialog addFriendDialog;
    /**
     * Becomes true once a header detail has been shown, from the intent, the friend cursor or
     * showUser. showUser shows the detail only while this is false, so a later server refresh does
     * not replace the header.
     */
    private boolean userCached = false;
    /**
     * Copied from SyncEntityProcessor.hasEntity(userId) in onResume and after a successful block
     * or unblock. clearFriends uses it to choose between the unblock and the block loader id.
     */
    private boolean blocked = false;
    /**
     * Filled by LocationLoader only when the server answers with status "0" and an entity.
     * sendHeartbeat refuses to continue while it is null.
     */
    private PointDouble location = null;

    /**
     * Starts as realtimeInfo.relationId and is replaced by the id of the Relation returned when a
     * love request succeeds.
     */
    private String relationId;
    /**
     * Bound to the thread that builds the presenter. deleteFriend posts dismissProgress through it
     * so the dismissal runs there rather than on the thread that calls the upload listener.
     */
    private Handler handler = new Handler();

    /**
     * Created by the first accept or reject and then reused by both, always under the
     * R.id.id_activity_order loader id.
     */
    StatusUpdateLoader orderTask;

    /**
     * Registers two content observers and the notification count receiver, then chooses a start
     * path from the intent. A serialized FriendCache under "cache_user" is shown at once.
     * Otherwise a non-empty "userId" extra loads the full profile. With neither, the activity
     * finishes. Both non-finishing paths also load the user's location.
     */
    @Override
    public void onFirstStart() {
        super.onFirstStart();
        registerObserver(ExtendedContentUris.buzzFriendUri);
        registerObserver(ContentUris2.campusSpacePhotoQueryUri);
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.notificationCountAction);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired or the
        // receiver leaks or fails to unregister.
        getContext().registerReceiver(giftReceiver, intentFilter);
        groupMember = (GMember) getContext().getIntent().getSerializableExtra("campus_group_member");
        if (groupMember != null) {
            // A member passed in gets showCount(0) here; onResult(int) passes 8 to the same call
            // after the member is deleted.
            getView().showCount(0);
        }

        FriendCache cacheUser = (FriendCache) getContext().getIntent().getSerializableExtra("cache_user");
        String userIdInIntent = getContext().getIntent().getStringExtra("userId");

        // The cached-user path shows the detail without calling loadUser, so userId, the friend
        // cursor, the photos and the realtime info are not loaded from here.
        if(cacheUser != null){
            userCached = true;
            getView().showDetail(cacheUser);
            loadLocation(cacheUser.getUserId());
        }else if (!TextUtils.isEmpty(userIdInIntent)) {
            userCached = false;
            loadUser(userIdInIntent);
            loadLocation(userIdInIntent);
        }else{
            getContext().finish();
        }
    }

    /**
     * Block state is read again each time the screen returns to the front, so a change made on
     * another screen shows up. It is skipped while userId is empty, as on the cached-user path.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(userId)){
            blocked = ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity(userId);
            getView().setLoading(blocked);
        }
    }

    /**
     * Wraps each SyncFile in a SyncFileCache whose id is set to the object's own hashCode, then
     * opens a gallery. The viewer is GalleryBrowserEditPhoto when the logged-in user id equals
     * userId, and GalleryBrowser otherwise. download_flag is set by the same comparison. If userId
     * is null, equals returns false, so the read-only browser opens without the flag.
     */
    @Override
    public void openGallery(ArrayList<SyncFile> urls) {
        ArrayList<SyncFileCache> images = new ArrayList<SyncFileCache>();
        for (SyncFile item:urls){
            SyncFileCache cacheFile;
            if (StringUtils.isBlank(item.file_id)) {
                cacheFile = new SyncFileCache(item.local_uri,item,0);
                cacheFile.id = cacheFile.hashCode();
            } else {
                cacheFile = new SyncFileCache(item.local_uri,item,0);
                cacheFile.id = cacheFile.hashCode();
            }
            images.add(cacheFile);
        }

        Intent intent = new Intent(getContext(), LoochaSettings.getLoginUserId().equals(userId)?GalleryBrowserEditPhoto.class:GalleryBrowser.class);
        intent.putExtra("cacheFileList", images);
        intent.putExtra("mediaSetId",1L);
        intent.putExtra("download_flag",LoochaSettings.getLoginUserId().equals(userId));
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }


    /**
     * Content observer callback. A change to the photo query URI reruns the local photo query, and
     * a change to the buzz friend URI redraws the header title. Other URIs are ignored.
     */
    @Override
    protected void onUriChange(Uri uri) {
        if (ContentUris2.campusSpacePhotoQueryUri.equals(uri)) {
            loadLocalPhotos();
        }else if(ExtendedContentUris.buzzFriendUri.equals(uri)){
            refreshHeader();
        }
    }

    @Override
    public void onDestroy() {
        // Observers and the receiver are released before the superclass tears the presenter down.
        unregisterObservers();
        if (giftReceiver != null) {
            getContext().unregisterReceiver(giftReceiver);
        }
        super.onDestroy();
    }

    /**
     * Ignores an empty id and the id already loaded, so repeated calls do not restart the loaders.
     * The logged-in user's own id opens feature activity 5 and closes this screen instead.
     * Otherwise it stores the id and starts four loads: the friend cursor, the local cache, local
     * photos and the photo wall sync. The local cache result then decides whether the server
     * record is fetched.
     */
    @Override
    public void loadUser(String userId) {
        if (TextUtils.isEmpty(userId) || userId.equals(this.userId)) {
            return;
        }
        if(LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(userId)){
            CampusHelper.startFeatureActivity(getContext(), 5);
            ((Activity) getContext()).finish();
            return;
        }
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("key_user_id", userId);
        // initLoader keeps an existing loader with this id and its last cursor, while the other
        // three calls always restart their loaders with the new arguments.
        initLoader(R.id.id_friend, args, friendLoaderCallbacks);
        restartLoader(R.id.local_data, args, new LocalDataLoader(getContext(), this));
        loadLocalPhotos();
        // The sync's result is only used to destroy its loader in onPhotosDone. The list on screen
        // comes from LocalPhotosLoader, which onUriChange reruns when the photo query URI changes.
        restartLoader(R.id.load_photo, args, new PhotoWallLoader(getContext(), this));

    }

    /**
     * Restarting, not initialising, forces a new network fetch on every call, including the repeat
     * that onUserDataResult makes for code -10000.
     */
    private void loadUserData() {
        Bundle args = new Bundle();
        args.putString("key_user_id", userId);
        restartLoader(R.id.load_data, args, new UserDataLoader(getContext(), this));
    }

    /**
     * Takes the id as an argument because the cached-user path calls it without ever setting the
     * userId field.
     */
    private void loadLocation(String userId) {
        Bundle args = new Bundle();
        args.putString("key_user_id", userId);
        restartLoader(R.id.get_user_location, args, new LocationLoader(getContext(), this));
    }

    /**
     * Uses the userId field, so it queries with a null id if called before loadUser.
     */
    private void loadLocalPhotos() {
        Bundle args = new Bundle();
        args.putString("key_user_id", userId);
        restartLoader(R.id.local_photo, args, new LocalPhotosLoader(getContext(), this));
    }

    /**
     * Decides whether the server is contacted. With no local cache it fetches at once. With a
     * cache it shows that copy first and fetches again only when the copy is too old. Example: a
     * copy fetched 400000 ms ago gives 400000 > 300000, so it refreshes; a copy 200000 ms old is
     * only shown.
     */
    private void handleCachedUser(StudentCacheBean studentCache) {
        // The local cache loader is a one-shot step; destroying it means the next loadUser creates
        // it fresh.
        destroyLoader(R.id.local_data);
        if (studentCache == null) {
            loadUserData();
        } else {
            showUser(studentCache);
            // refresh from the server once the cached copy is older than five minutes
            if (System.currentTimeMillis() - studentCache.getFetchTime() > 300000L) {
                loadUserData();
            }
        }
    }

    /**
     * Called from showUser, so realtime info reloads after each profile that is displayed, both
     * the cached one and the refreshed server one.
     */
    private void loadRealtimeInfo() {
        Bundle args = new Bundle();
        args.putString("key_user_id", userId);
        restartLoader(R.id.load_realtime_info, args, new RealtimeInfoLoader(getContext(), this));
    }

    /**
     * The status string is parsed as an int. Code -10000 starts the server fetch again. Any other
     * code goes to showUser, which does nothing for a null entity, so a failed fetch leaves
     * whatever is already shown.
     */
    private void onUserDataResult(String result, StudentCacheBean studentCache) {
        destroyLoader(R.id.load_data);
        if(-10000 == ValueParser.parseInt(result)){
            loadUserData();
        }else{
            showUser(studentCache);
        }
    }

    /**
     * A null profile changes nothing and does not load realtime info. A non-null one sets the
     * header detail only the first time, always replaces the profile body, and then starts a
     * realtime info load.
     */
    private void showUser(StudentCacheBean user) {
        if (user != null) {
            if (!userCached) {
                userCached = true;
                getView().showDetail(user.toStudentKey());
            }
            getView().showProfile((user));
            loadRealtimeInfo();
        }
    }

    /**
     * items is null when the photo query finds no rows, and it is passed to the view as is.
     */
    private void showLocalPhotos(List<SyncFileCacheBean> items) {
        destroyLoader(R.id.local_photo);
        getView().showItems(items);
    }

    /**
     * The sync's status is not examined; the loader is only released.
     */
    private void onPhotosDone(String result) {
        destroyLoader(R.id.load_photo);
    }

    /**
     * Only a non-null entity replaces realtimeInfo and relationId. On failure the previous values,
     * and what the view shows, stay as they were.
     */
    private void onRealtimeInfoLoaded(Loader<HttpResult<StudentRealtimeInfo>> loader, HttpResult<StudentRealtimeInfo> result) {
        destroyLoader(R.id.load_realtime_info);
        if (result.getEntity() != null) {
            realtimeInfo = result.getEntity();
            relationId = realtimeInfo.relationId;
            getView().showRealtimeInfo(realtimeInfo);
        }
    }

    /**
     * The direction comes from the current relation id: a parsed value of 0 or less means "love",
     * a positive one means "remove". Example: "0" gives 0 <= 0, so key_to_love is true; "57" gives
     * false and sends 57 as the relation to remove.
     */
    @Override
    public void toggleLove() {
        if (realtimeInfo != null) {
            Bundle args = new Bundle();
            args.putString("key_user_id", userId);
            args.putBoolean("key_to_love", ValueParser.parseInt(realtimeInfo.relationId) <= 0);
            args.putString("key_relation_id", realtimeInfo.relationId);
            restartLoader(R.id.id_love, args, new LoveLoader(getContext(), this));
        }
    }

    /**
     * On status 0 the relation count is adjusted locally by one instead of being reloaded.
     * Example: love with relationed_count "10" stores "11"; a removal stores "9". On love the new
     * relation id comes from the returned Relation. On removal it is reset to "0", so the next
     * toggle loves again. Status 58 shows a warning toast. onRetry is called in every case.
     */
    private void onLoveResult(Loader<HttpResult<Object>> loader, HttpResult<Object> result, boolean love) {
        destroyLoader(R.id.id_love);
        int code = ValueParser.parseInt(result.getStatusCode());
        if (code == 0 && realtimeInfo != null) {
            if (love) {
                if (result.getEntity() != null) {
                    relationId  = ((Relation) result.getEntity()).getId();
                }
            }
            int count = ValueParser.parseInt(realtimeInfo.relationed_count);
            if (love) {
                count++;
            } else {
                count--;
            }
            String strCount = String.valueOf(count);
            realtimeInfo.relationed_count = strCount;
            // If a love succeeds without an entity, relationId keeps its previous value and that
            // value is written back here.
            realtimeInfo.relationId = love? relationId : "0";
            getView().showRealtimeInfo(realtimeInfo);
        } else if (code == 58) {
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.campus_crush_waring_dialog_message, Toast.LENGTH_SHORT, 1);
        }
        getView().onRetry();
    }

    /**
     * Needs realtimeInfo to be loaded even though the loader sends only the user id, because the
     * result is written into realtimeInfo.
     */
    @Override
    public void onPraiseClick() {
        if (realtimeInfo != null) {
            Bundle args = new Bundle();
            args.putString("key_user_id", userId);
            restartLoader(R.id.id_praise, args, new PraiseLoader(getContext(), this));
        }
    }

    /**
     * Status 64 shows the already-praised toast whether or not realtimeInfo is loaded. For any
     * other status, with realtimeInfo loaded, a returned count marks the praise flag and copies
     * the server's count. A null entity calls isLoggedIn on the view instead.
     */
    private void onPraiseResult(Loader<HttpResult<UserCreditCount>> loader, HttpResult<UserCreditCount> result) {
        destroyLoader(R.id.id_praise);
        if (64 == ValueParser.parseInt(result.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.toast_praise_already, Toast.LENGTH_SHORT, 1);
        } else {
            if (realtimeInfo != null) {
                if (result.getEntity() != null) {
                    UserCreditCount count = result.getEntity();
                    // String.valueOf(true) stores the text "true" in the flag field.
                    realtimeInfo.praise_flag = String.valueOf(true);
                    realtimeInfo.praise_count = count.count;

                    getView().showRealtimeInfo(realtimeInfo);
                } else {
                    getView().isLoggedIn();
                }
            }
        }
    }

    /**
     * Releases whichever loader reported, by its own id, so the same id can be started fresh next
     * time.
     */
    @Override
    public void onResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        destroyLoader(loader.getId());
    }

    /**
     * Calls equals on userId, so it needs loadUser to have run first. The custom title extra is
     * added only when viewing someone else's wall.
     */
    @Override
    public void openPhotoWall() {
        Intent actPhotoWallEditIntent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
        if (! userId.equals(LoochaSettings.getLoginUserId())) {
            actPhotoWallEditIntent.putExtra("title", getContext().getResources().getString(R.string.profile_photo_wall_titled));
        }
        actPhotoWallEditIntent.putExtra("userId", userId);
        getContext().startActivity(actPhotoWallEditIntent);
    }

    /**
     * Logged-out users are sent to login instead of the chat.
     */
    @Override
    public void openChat(MediaResource friend) {
        if (!LoochaSettings.isLoggedIn()) {
            CampusActivityManager.startLogin(getContext());
            return;
        }
        Intent chatIntent = new Intent(getContext(), ActPersonalChat.class);
        chatIntent.putExtra("chat_friend", friend);
        CampusActivityManager.startIfAllowed(getContext(), chatIntent);
    }

    /**
     * After the login check, an entity under "0" in SyncEntityProcessor shows an AccostDialog for
     * this user instead of opening the chat directly.
     */
    @Override
    public void openChatOrDialog(MediaResource studentCache) {
        if (!LoochaSettings.isLoggedIn()) {
            CampusActivityManager.startLogin(getContext());
            return;
        }

        if (ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0")) {
            new AccostDialog(getContext(), this, studentCache).showDialog();
            return;
        }

        Intent chatIntent = new Intent(getContext(), ActPersonalChat.class);
        chatIntent.putExtra("chat_friend", studentCache);
        CampusActivityManager.startIfAllowed(getContext(), chatIntent);
    }

    /**
     * Logged-out users go to login. Otherwise the voice dialog collects the request, and onDismiss
     * sends it.
     */
    @Override
    public void addFriend(MediaResource friend) {
        if (!LoochaSettings.isLoggedIn()) {
            CampusActivityManager.startLogin(getContext());
            return;
        }
        showAddFriendDialog(friend);
    }

    /**
     * Network is checked before login, so an offline user sees the network toast even when logged
     * out. The close friend request for userId is sent with no message or voice items.
     */
    @Override
    public void addToGroup() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            return;
        }
        if (!LoochaSettings.isLoggedIn()) {
            CampusActivityManager.startLogin(getContext());
            return;
        }
        CloseFriendRequestTask closeFriendRequestTask = new CloseFriendRequestTask();
        closeFriendRequestTask.executeCloseFriendRequest(new String[]{userId});
    }

    /**
     * Starts the activity directly rather than through CampusActivityManager.startIfAllowed.
     */
    @Override
    public void openUserSpace(MediaResource friend) {
        Intent userSpaceIntent = new Intent();
        userSpaceIntent.setClass(getContext(), ActUserSpace.class);
        userSpaceIntent.putExtra("chat_friend", friend);
        getContext().startActivity(userSpaceIntent);
    }

    @Override
    public void openSignatureList(MediaResource friend) {
        Intent signatureListIntent = new Intent(getContext(), ActCampusSignatureList.class);
        signatureListIntent.putExtra("chat_friend", friend);
        getContext().startActivity(signatureListIntent);
    }

    /**
     * The dialog is built and given its dismiss listener only once. create() runs before the
     * listener is attached, and later calls reuse the same dialog.
     */
    private void showAddFriendDialog(MediaResource friend) {
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(getContext());
            addFriendDialog.create();
            addFriendDialog.setOnDismissListener(this);
        }
        // The friend is set on every call, so the reused dialog always points at the latest one.
        addFriendDialog.showWithFriend(friend);
    }

    /**
     * Acts only for the add-friend dialog. The network is checked at dismissal, so closing the
     * dialog while offline shows the toast whatever was chosen. Result 1 sends a friend request
     * and result 3 a close friend request, each with the dialog's message and voice items. Other
     * results do nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == addFriendDialog) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                switch (addFriendDialog.getResult()) {
                    case 1:
                        FriendRequestTask friendRequestTask = new FriendRequestTask(userId, 0, addFriendDialog.getMessage(), addFriendDialog.getVoiceItems());
                        friendRequestTask.executeFriendRequest();
                        break;
                    case 3:
                        CloseFriendRequestTask closeFriendRequestTask = new CloseFriendRequestTask(addFriendDialog.getMessage(), addFriendDialog.getVoiceItems());
                        closeFriendRequestTask.executeCloseFriendRequest(new String[]{userId});
                        break;
                    default:
                        break;
                }
            } else {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Request code 50 and the 12-character edit limit go to the edit screen; onActivityResult
     * handles code 50 when the screen returns.
     */
    @Override
    public void editFriendAlias(Friend friend) {
        Intent editFriendIntent = new Intent(getContext(), ActCampusEdit.class);
        editFriendIntent.putExtra("friend", friend);
        editFriendIntent.putExtra("editLimit", 12);
        CampusActivityManager.startForResultIfAllowed(getContext(), editFriendIntent, 50);

    }

    /**
     * Only RESULT_OK is handled. Code 50 reads the edited Friend back and saves the alias through
     * SetFriendAliasTask. On success the view shows the alias, or the name when the alias is
     * blank; on failure nothing happens. Code 59 from sendGift has no case here; the gift count on
     * screen is raised by giftReceiver instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 50:
                    final Friend friend = (Friend) data.getSerializableExtra("friend");
                    SetFriendAliasTask setAliasTask = new SetFriendAliasTask(new SetFriendAliasTask.AliasCallback() {
                        @Override
                        public void onAliasSuccess() {
                            if (friend != null) {
                                if (!StringUtils.isBlank(friend.alias)) {
                                    getView().showMessage2(friend.alias);
                                } else {
                                    getView().showMessage2(friend.name);
                                }
                            }
                        }

                        @Override
                        public void onAliasFailure() {

                        }
                    });
                    setAliasTask.execute(friend);
                    break;

            }
        }
    }

    /**
     * Shows progress and submits the friend as a one-element batch to UploadManager. Both listener
     * callbacks post dismissProgress to handler. onSuccess stops there for a close-friend delete.
     * Otherwise, when data is 0 and a view is attached, it calls onScrollEnd.
     */
    @Override
    public void deleteFriend(Friend friend) {
        List<Object> list = new ArrayList<>();
        list.add(friend);
        // Read once before the batch is submitted, so the callback acts on the value the friend
        // had at submit time.
        final boolean deleteCloseFriend = friend.isDeleteCloseFriend();
        showMessageRes(R.string.process_now);
        UploadManager.getInstance().submitBatch(list, new UploadListener() {
            @Override
            public void onResult(int result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onSuccess(int data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
                if (deleteCloseFriend)
                    return;
                if (data == 0 && null != getView()) {
                    getView().onScrollEnd();
                }
            }
        });
    }

    @Override
    public void complain() {
        Intent intent = new Intent(getContext(), ActComplain.class);
        intent.putExtra("userId", userId);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    /**
     * Result -2 shows an unknown-error toast and -1 a network toast, and both close the activity.
     * Result 0 treats data as the MediaResource to chat with and opens the chat. Any other code
     * just closes the activity.
     */
    @Override
    public void onResult(int requestCode, int result, Object data) {
        switch (result) {
            case -2:
                ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT, 1);
                getContext().finish();
                break;
            case -1:
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                getContext().finish();
                break;
            case 0:
                MediaResource friend = (MediaResource) data;
                Intent chatIntent = new Intent(getContext(), ActPersonalChat.class);
                chatIntent.putExtra("chat_friend", friend);
                CampusActivityManager.startIfAllowed(getContext(), chatIntent);
                break;
            default:
                getContext().finish();
                break;
        }
    }

    @Override
    public void onCancel2(int uriResId) {

    }

    /**
     * Toggles the block state through one shared loader class. When blocked, it uses the unblock
     * id with "disabled" 1; otherwise it uses the block id with "disabled" 0. Because
     * onLoaderResult destroys the loader, initLoader creates a new one on each toggle rather than
     * returning an old result.
     */
    @Override
    public void clearFriends() {
        if (!LoochaSettings.isLoggedIn()) {
            CampusActivityManager.startLogin(getContext());
            return;
        }
        Bundle data = new Bundle();
        data.putString("userId", userId);
        data.putString("message_type", String.valueOf(2));
        int id;
        if (blocked) {
            id = R.id.id_unblock;
            data.putInt("disabled", 1);
        } else {
            id = R.id.id_block;
            data.putInt("disabled", 0);
        }
        showMessageRes(R.string.str_campus_handling);
        // The loader id tells onResult which success or error text to show.
        initLoader(id, data, new BlockUserPresenter.BlockUserLoader(getContext(), this));
    }

    /**
     * Request code 59 has no branch in onActivityResult.
     */
    @Override
    public void sendGift(MediaResource mediaResource) {
        Intent intent = new Intent(getContext(), ActCampusCommdityGiftReturn.class);
        intent.putExtra("chat_friend", mediaResource);
        CampusActivityManager.startForResultIfAllowed(getContext(), intent, 59);
    }

    /**
     * On status "0" the block flag is read again from SyncEntityProcessor rather than simply
     * flipped. The toast is chosen by loader id and outcome. Example: the unblock loader with
     * status "5" shows unshield_error. The loader is destroyed last so clearFriends can create it
     * again.
     */
    @Override
    public void onLoaderResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        dismissProgress();
        int resourceId;
        if ("0".equals(result.getStatusCode())) {
            blocked = ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity(userId);
            getView().setLoading(blocked);
            resourceId = (loader.getId() == R.id.id_block) ? R.string.shield_success : R.string.unshield_success;
        } else {
            resourceId = (loader.getId() == R.id.id_block) ? R.string.shield_error : R.string.unshield_error;
        }
        ToastHelper.showToast(getContext(), resourceId, Toast.LENGTH_SHORT, 1);
        destroyLoader(loader.getId());
    }


    @Override
    public void onSuccess(int data) {
        // dummy method
    }

    /**
     * Maps a result code to member-delete toasts: -1 means no network, 0 means success and also
     * calls showCount(8), and any other code means failure.
     */
    @Override
    public void onResult(int result) {
        if (result == -1) {
            ToastHelper.showToast(getContext(), R.string.delete_member_fail_no_network, Toast.LENGTH_SHORT);
        } else if (result == 0) {
            ToastHelper.showToast(getContext(), R.string.delete_member_success, Toast.LENGTH_SHORT, 1);
            getView().showCount(8);
        } else {
            ToastHelper.showToast(getContext(), R.string.delete_member_fail, Toast.LENGTH_SHORT, 1);
        }
    }

    /**
     * Asks for confirmation first. Confirming saves the one member from the intent through
     * GroupMemberSaveTask with this presenter as its listener and argument 2. Cancelling does
     * nothing.
     */
    @Override
    public void deleteMember() {
        new CustomDialog.Builder(getContext()).setTitleRes(R.string.str_group_member_delete_title)
                .setMessageRes(R.string.str_group_member_delete_message)
                .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<GMember> list = new ArrayList<GMember>();
                        list.add(groupMember);
                        GroupMemberSaveTask task = new GroupMemberSaveTask(list, UserProfilePresenter.this);
                        task.execute(2);
                    }

                }).setNegativeButtonRes(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /**
     * Needs a non-blank userId and a logged-in user. An existing visitor record for the user runs
     * BuzzingDeleteLoader, and no record runs BuzzLoader. Both share one loader id, so restarting
     * replaces any request still pending.
     */
    @Override
    public void buzz(){
        if(!StringUtils.isBlank(userId) ){
            if(!LoochaSettings.isLoggedIn()){
                CampusActivityManager.startLogin(getContext());
            }else{
                VisitorCache visitorCache = ProcessorRegistry.getProcessor(VisitorDao.class).fetchVisitor(userId);
                Bundle args = new Bundle();
                args.putString("userId", userId);
                if(visitorCache == null){
                    restartLoader(R.id.id_friends_buzzing, args, new BuzzLoader(getContext(), this));
                }else {
                    restartLoader(R.id.id_friends_buzzing, args, new BuzzingDeleteLoader(getContext(), this));
                }
            }
        }
    }

    /**
     * Called only from LocationLoader.handleResult.
     */
    private void setLocation(PointDouble location) {
        this.location = location;
    }

    /**
     * Reacts only to SEND_GIFT notifications for the user on screen, and only after realtime info
     * has loaded; it raises gift_count by one and redraws. Example: gift_count "4" becomes "5". It
     * is active only between registration in onFirstStart and onDestroy.
     */
    private BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.notificationCountAction.equals(action)) {
                BroadcastActions.ActionKind actionType = (BroadcastActions.ActionKind) intent.getSerializableExtra("type");
                String userId = intent.getStringExtra("userId");
                if (actionType == BroadcastActions.ActionKind.SEND_GIFT && UserProfilePresenter.this.userId != null && UserProfilePresenter.this.userId.equals(userId) && UserProfilePresenter.this.realtimeInfo != null) {
                    int count = ValueParser.parseInt(UserProfilePresenter.this.realtimeInfo.gift_count) + 1;
                    UserProfilePresenter.this.realtimeInfo.gift_count = String.valueOf(count);
                    getView().showRealtimeInfo(UserProfilePresenter.this.realtimeInfo);
                }
            }
        }
    };

    /**
     * Queries the friends provider for rows whose _friend_id equals the user id passed in the
     * loader arguments.
     */
    private LoaderManager.LoaderCallbacks<Cursor> friendLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        private Cursor cachedCursor;

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ProviderUris.URI_FRIENDS);
            String friendId = args.getString("key_user_id");
            cursorLoader.setSelection("_friend_id=?");
            cursorLoader.setSelectionArgs(new String[]{friendId});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            onFriendCursorLoaded(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        // When the query returns at least one row, the first row becomes a FriendCache2 that is
        // shown as the header detail. userCached is set so a later showUser does not replace it.
        // An empty or null cursor leaves the header unchanged.
        public void onFriendCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            if (cachedCursor != null && !cachedCursor.isClosed()) {
                cachedCursor.close();
                cachedCursor = null;
                cachedCursor = cursor;
            }
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                FriendCache2 friendCache = new FriendCache2();
                friendCache.fromCursor(cursor);
                userCached = true;
                getView().showDetail(friendCache.toContact());
            }
        }
    };



    /**
     * The view is updated only when the server setting enables heart distance; LocationLoader
     * always passes 0.
     */
    private void updateHeartDistance(int distance) {
        if (ServerSetting.getServerSetting().hasHeartDistance) {
            getView().setStatus(distance);
        }
    }

    /**
     * Called when the buzz friend URI changes and passes the current userId, null on the
     * cached-user path, to the view.
     */
    public void refreshHeader() {
        getView().setTitle2(userId);
    }

    /**
     * The status sent is the visitor's score with bit 1 flipped. Example: score 2 sends 3 and
     * score 3 sends 2. The reused loader is restarted under the shared order id, replacing any
     * order update still pending.
     */
    @Override
    public void acceptOrder(VisitorCache visitor) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", String.valueOf(visitor.id));
        bundle.putInt("status", visitor.getScore() ^ 1);
        if (orderTask == null) {
            orderTask = new StatusUpdateLoader(getContext(), this);
        }
        restartLoader(R.id.id_activity_order, bundle, orderTask);
    }

    /**
     * Same as acceptOrder but flips bit 2. Example: score 1 sends 3 and score 3 sends 1.
     */
    @Override
    public void rejectOrder(VisitorCache visitor) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", String.valueOf(visitor.id));
        bundle.putInt("status", visitor.getScore() ^ 2);
        if (orderTask == null) {
            orderTask = new StatusUpdateLoader(getContext(), this);
        }
        restartLoader(R.id.id_activity_order, bundle, orderTask);
    }

    /**
     * Needs a logged-in user and a loaded location. The heartbeat screen gets the friend plus
     * latitude and longitude taken from that location.
     */
    @Override
    public void sendHeartbeat(FriendCache friendCache) {
        if (!LoochaSettings.isLoggedIn()) {
            CampusActivityManager.startLogin(getContext());
            return;
        }

        if (location == null) {
            ToastHelper.showToast(getContext(), R.string.buzzing_without_distance, Toast.LENGTH_SHORT, 1);
            return;
        }

        Intent intent = new Intent(getContext(), ActHeartbeat.class);
        intent.putExtra("cache_user", friendCache);
        // The point's y becomes latitude and its x becomes longitude.
        LatLng latLng = new LatLng(location.y, location.x);
        intent.putExtra("latitude", latLng.latitude);
        intent.putExtra("longitude", latLng.longitude);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }
    /**
     * Fetches the user's record from StudentDao in the background. The status code and entity are
     * passed to onUserDataResult only while a presenter is still attached.
     */
    private static class UserDataLoader extends NetworkDataLoader<StudentCacheBean, UserProfilePresenter> {

        public UserDataLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public StudentCacheBean loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchUserData();
        }

        public StudentCacheBean fetchUserData() throws ConnectException, ResponseCodeException, ServerResponseException {
            String userId = getArgs().getString("key_user_id");
            return ProcessorRegistry.getProcessor(StudentDao.class).fetchStudentCache(userId);
        }

        @Override
        public void handleResult(Loader<HttpResult<StudentCacheBean>> loader, HttpResult<StudentCacheBean> httpResult) {
            super.handleResult(loader, httpResult);
            if (getPresenter() != null) {
                getPresenter().onUserDataResult(httpResult.getStatusCode(),httpResult.getEntity());
            }
        }
    }

    /**
     * Reads the user's photo messages from the local space store with the "3" argument and builds
     * one bean per row. It returns null when the cursor is null or empty, and closes a non-null
     * cursor in both cases.
     */
    private static class LocalPhotosLoader extends AsyncPresenterLoader<List<SyncFileCacheBean>, UserProfilePresenter> {

        public LocalPhotosLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<SyncFileCacheBean> loadInBackground() {
            return fetchLocalPhotos();
        }

        public List<SyncFileCacheBean> fetchLocalPhotos() {
            List<SyncFileCacheBean> items = null;
            String userId = getArgs().getString("key_user_id");
            Cursor avatarCursor = SpaceMessageProcessor3.getInstance().queryPublisherPhotoMessages(getContext(), userId, "3");
            if (avatarCursor != null) {
                if (avatarCursor.moveToFirst()) {
                    items = new ArrayList<SyncFileCacheBean>();
                    do {
                        SyncFileCacheBean item = new SyncFileCacheBean();
                        item.loadFromCursor(avatarCursor);
                        items.add(item);
                    } while (avatarCursor.moveToNext());
                }
                avatarCursor.close();
            }
            return items;
        }

        @Override
        public void onLoadFinished(Loader<List<SyncFileCacheBean>> loader, List<SyncFileCacheBean> data) {
            if (getPresenter() != null) {
                getPresenter().showLocalPhotos(data);
            }
        }
    }

    /**
     * Syncs the user's campus space from the server with the arguments shown. The Integer it
     * returns is not read; only the status reaches onPhotosDone.
     */
    private static class PhotoWallLoader extends NetworkDataLoader<Integer, UserProfilePresenter> {

        public PhotoWallLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Integer loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchPhotoWall();
        }

        public Integer fetchPhotoWall() throws ConnectException, ResponseCodeException, ServerResponseException {
            String userId = getArgs().getString("key_user_id");
            return SpaceMessageProcessor3.getInstance().syncCampusSpace(getContext(), "0", null, String.valueOf(1603), userId, "3");
        }

        @Override
        public void handleResult(Loader<HttpResult<Integer>> loader, HttpResult<Integer> httpResult) {
            super.handleResult(loader, httpResult);
            if (getPresenter() != null) {
                getPresenter().onPhotosDone(httpResult.getStatusCode());
            }
        }
    }

    /**
     * Fetches realtime counters for the user through StudentProcessor and hands the whole result
     * to onRealtimeInfoLoaded.
     */
    private static class RealtimeInfoLoader extends NetworkDataLoader<StudentRealtimeInfo, UserProfilePresenter> {

        public RealtimeInfoLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public StudentRealtimeInfo loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchRealtimeInfo();
        }

        public StudentRealtimeInfo fetchRealtimeInfo() throws ConnectException, ResponseCodeException, ServerResponseException {
            String userId = getArgs().getString("key_user_id");
            return StudentProcessor.getInstance().getRealtimeInfo(userId);
        }

        @Override
        public void handleResult(Loader<HttpResult<StudentRealtimeInfo>> loader, HttpResult<StudentRealtimeInfo> httpResult) {
            super.handleResult(loader, httpResult);
            if (getPresenter() != null) {
                getPresenter().onRealtimeInfoLoaded(loader, httpResult);
            }
        }
    }

    /**
     * The love direction travels from the arguments, read in loadData, to handleResult through
     * this field. If loadData never ran, handleResult sees the default false.
     */
    private static class LoveLoader extends NetworkDataLoader<Object, UserProfilePresenter> {

        boolean toLove;

        public LoveLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            String userId = getArgs().getString("key_user_id");
            toLove = getArgs().getBoolean("key_to_love");
            String relationId = getArgs().getString("key_relation_id");
            return ChatProcessorRegistry.getProcessor(RelationDao.class).fetchRelation(userId, toLove, relationId);
        }

        @Override
        public void handleResult(Loader<HttpResult<Object>> loader, HttpResult<Object> result) {
            super.handleResult(loader, result);
            if (getPresenter() != null) {
                getPresenter().onLoveResult(loader, result, toLove);
            }
        }
    }

    /**
     * Requests the user's credit count from StudentDao; onPraiseResult reads both the status and
     * the count.
     */
    private static class PraiseLoader extends NetworkDataLoader<UserCreditCount, UserProfilePresenter> {

        public PraiseLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public UserCreditCount loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchPraise();
        }

        public UserCreditCount fetchPraise() throws ConnectException, ResponseCodeException, ServerResponseException {
            String userId = getArgs().getString("key_user_id");
            return ProcessorRegistry.getProcessor(StudentDao.class).fetchCreditCount(userId);
        }

        @Override
        public void handleResult(Loader<HttpResult<UserCreditCount>> loader, HttpResult<UserCreditCount> result) {
            super.handleResult(loader, result);
            if (getPresenter() != null) {
                getPresenter().onPraiseResult(loader, result);
            }
        }
    }

    /**
     * Fetches the user's point. The location is stored only when the HTTP code is not -1, the
     * status is "0" and an entity is present. The heart distance update and the loader's
     * destruction run in every case.
     */
    private static class LocationLoader extends NetworkDataLoader<PointDouble, UserProfilePresenter> {

        public LocationLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public PointDouble loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchLocation();
        }

        public PointDouble fetchLocation() throws ConnectException, ResponseCodeException, ServerResponseException {
            String userId = getArgs().getString("key_user_id");
            return ProcessorRegistry.getProcessor(StudentDao.class).fetchPointDouble(userId);
        }

        @Override
        public void handleResult(Loader<HttpResult<PointDouble>> loader, HttpResult<PointDouble> result) {
            super.handleResult(loader, result);
            if (result.getHttpCode() != -1) {
                if ("0".equals(result.getStatusCode())) {
                    if (result != null && result.getEntity() != null ) {
                        getPresenter().setLocation(result.getEntity());
                    }
                }

            }

            getPresenter().updateHeartDistance(0);
            getPresenter().destroyLoader(loader.getId());
        }
    }

    /**
     * Reads the locally cached student record without touching the network. handleCachedUser then
     * decides whether a server fetch follows.
     */
    private static class LocalDataLoader extends AsyncPresenterLoader<StudentCacheBean, UserProfilePresenter> {

        public LocalDataLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public StudentCacheBean loadInBackground() {
            return fetchLocalData();
        }

        public StudentCacheBean fetchLocalData() {
            String userId = getArgs().getString("key_user_id");
            return ProcessorRegistry.getProcessor(StudentDao.class).getStudentCache(userId);
        }

        @Override
        public void onLoadFinished(Loader<StudentCacheBean> loader, StudentCacheBean data) {
            if (getPresenter() != null) {
                getPresenter().handleCachedUser(data);
            }
        }
    }

    /**
     * Its background work sends the buzz: a visitor order for the user id on the server.
     */
    private static class BuzzLoader extends NetworkDataLoader<Void, UserProfilePresenter> {

        public BuzzLoader(Context context, UserProfilePresenter presenter) {
            super(context, presenter);
        }
        @Override
        public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchBuzz();
        }

        /**
         * Adds the user as a visitor through VisitorDao. There is no entity, so the method returns
         * null.
         */
        public Void fetchBuzz() throws ConnectException, ResponseCodeException, ServerResponseException{
            String userId = getArgs().getString("userId");
            ProcessorRegistry.getProcessor(VisitorDao.class).addVisitor(userId);
            return null;
        }

        /**
         * No toast appears when the HTTP code is -1. Otherwise status "0" shows success, status
         * "2010" shows nothing, and any other status shows failure. Example: status "7" shows
         * buzzing_failure. The loader is destroyed in every case.
         */
        @Override
        public void handleResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
            super.handleResult(loader, result);
            if (result.getHttpCode() != -1) {
                if ("0".equals(result.getStatusCode())) {
                    ToastHelper.showToast(getContext(), R.string.buzzing_success, Toast.LENGTH_SHORT, 1);
                } else if (!TextUtils.equals("2010", result.getStatusCode())) {
                    ToastHelper.showToast(getContext(), R.string.buzzing_failure, Toast.LENGTH_SHORT, 1);
                }
            }
            getPresenter().destroyLoader(loader.getId());
        }
    }

}
