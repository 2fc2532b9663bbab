/*
 * Shows one user's campus space header: the avatar, name, gender, signature, voice intro, a
 * rotating photo wall and a row of count modules (visitors, crush, groups, gifts, praise,
 * messages, logs). setUserId decides whether the viewer owns the space, inflates the matching
 * header layout, records a visit for non-owners and starts the profile query. onQueryResult copies
 * the profile row into fields, then starts the realtime-info and photo loaders, while
 * SpaceInfoLoader fills the counts. Content observers and an upload broadcast refresh the same
 * views, and all module texts share one column count kept in moduleColumns.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPraiseList;
import com.teltano.loochadroid.campuscloud.appui.ActVisitorList;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.StringTokenDao;
import com.teltano.loochadroid.campuscloud.view.CursorRefreshView;
import com.teltano.loochadroid.campuscloud.task.SetFriendAliasTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupsList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMessage;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSecretCrush;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSignatureList;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSignatureSend;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserEditPhoto;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.dialog.SpaceVoiceDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.StudentSync;
import com.teltano.loochadroid.upload.StudentUploadTask;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The parent control runs the profile query from the token, URI and selection-argument overrides
 * below and hands the row to onQueryResult. The class also handles its own clicks, the voice
 * dialog's dismissal and photo changes from the cover view.
 */
public class SpaceControl extends AbstractAsyncLinearControl implements DialogInterface.OnDismissListener,
	View.OnClickListener, PhotoChangeLoadableImageView.OnPhotoChangeListener {
	private UserAvatarView avatarView;
	private TextView nameView, visitorView, crushView, collectionView, signatureView, groupView, giftView, messageView, praiseView,logsNumView;
	private ImageView sexView;
	public PhotoChangeLoadableImageView photoView;
	private ProgressBar voiceProgress;
	private ImageView voiceIcon;
	private TextView emptyLogView;
	private View onlineView, dailyRecordOtherView, dailyRecordWriteView, dailyRecordCreditView, signatureLayout;
	private RelativeLayout nameRegion , container;
	private ViewStub avatarStub;
	/**
	 * Held weakly, and every use checks get() for null first, so the referenced view may be
	 * collected without this control failing.
	 */
	private WeakReference<CursorRefreshView> studentControlRef;
	/**
	 * Each loader field holds at most one task of its kind. getRealtimeInfo, loadPhotos and
	 * loadSpaceInfo start a new task only when the field is null or its task has FINISHED.
	 */
	private RealtimeInfoLoader realtimeTask;
	private PhotoListLoader photoListTask;
	private SpaceInfoLoader spaceInfoTask;
	private SpaceVoiceDialog voiceDialog;

	/**
	 * Stays -1 until onQueryResult reads the _visible column. checkAccess lets a visitor in only
	 * on 1, shows a toast on 0, and refuses any other value without a message.
	 */
	protected int spaceStatus = -1;

	protected String userId;
	protected boolean isOwner;
	protected String nickname;
	protected String realName;
	protected String avatar;
	protected String smallAvatar;
	protected String signature;
	protected String audioUrl;
	/**
	 * logsCount and messageCount keep the last counts shown, so uploadReceiver can add one to them
	 * without asking the server again.
	 */
	private int logsCount = 0;
	private int messageCount;
	private int crushCount;
	private boolean isOnline;
	private boolean praised;
	/**
	 * -1 means not yet computed. getModuleItemWidth fills it once and then reuses it.
	 */
	private int moduleWidth = -1;

	public SpaceControl(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public SpaceControl(Context context) {
		super(context);
	}

	/**
	 * The owner flag must be set before bindModuleViews, because that method picks the header
	 * layout and the visible modules from it. bindModuleViews also inflates the avatar ViewStub,
	 * and a ViewStub can be inflated only once, so this method expects one call per control. It
	 * also reads avatarStub, which only inflateContent assigns.
	 */
	public void setUserId(String userId){
		this.userId = userId;
		// String.equals returns false for a null argument, so a null userId makes the viewer a
		// non-owner instead of throwing.
		this.isOwner = LoochaSettings.getLoginUserId().equals(this.userId);

		bindModuleViews();
		if(!isOwner){
			VisitRecorder recorder = new VisitRecorder();
			recorder.execute(userId);
		}

		// bindModuleViews and its space-info load run even for a blank id. Only the profile query
		// is skipped.
		if(!StringUtils.isBlank(this.userId)){
			startQuery();
		}
	}
	/**
	 * The referenced view receives the online flag from onQueryResult and the write-log and credit
	 * clicks from onClick.
	 */
	public void setSpaceMessageStudentControlRef(CursorRefreshView studentControl)
	{
		studentControlRef = new WeakReference<CursorRefreshView>(studentControl);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_space_control;
	}

	@Override
	public void inflateContent(Context context){
		// Resolves the fixed views, then registers two observers and one receiver. Photo-URI
		// changes reload the photo list without forcing a sync. Profile-query changes rerun the
		// whole profile query. Upload results adjust the counts.
		super.inflateContent(context);
		setOrientation(VERTICAL);
		voiceProgress = (ProgressBar) findViewById(com.teltano.loochadroid.R.id.id_message_item_voice_seek);
		voiceIcon = (ImageView) findViewById(com.teltano.loochashareutil.R.id.id_message_item_voice_icon);
		emptyLogView = (TextView) findViewById(R.id.id_text_space_log_empty);
		logsNumView = (TextView) findViewById(R.id.id_campus_space_logs_num);
		avatarStub = (ViewStub) findViewById(com.teltano.loochashareutil.R.id.editor_emoflipper_stub);
		container = (RelativeLayout) findViewById(R.id.id_loocha_container);
		setOnClickListener(findViewById(R.id.id_loocha_space_cover),voiceIcon);

		// photoView must already be set when this runs. This control receives its photo-change
		// callbacks.
		photoView.setOnPhotoChangeListener(this);

		// Passing true for notifyForDescendants makes changes on URIs below this one trigger the
		// observer too.
		getContext().getContentResolver().registerContentObserver(ContentUris2.campusSpacePhotoQueryUri, true, reloadObserver);
		getContext().getContentResolver().registerContentObserver(CampusUris.PROFILE_STUDENT_QUERY, true, realtimeObserver);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.spaceMessageUploadResultAction);
		getContext().registerReceiver(uploadReceiver, filter);
	}

	/**
	 * Both header layouts supply avatar, name, sex, name region and signature views. Only the
	 * owner's layout supplies onlineView, so for visitors it stays null and updateOnlineState does
	 * nothing.
	 */
	private void bindModuleViews(){
		visitorView = (TextView) findViewById(R.id.id_space_control_visitor);
		crushView = (TextView) findViewById(R.id.id_space_control_crush);
		collectionView = (TextView) findViewById(R.id.id_space_control_collection);
		messageView = (TextView) findViewById(R.id.id_space_control_leve_message);
		giftView = (TextView) findViewById(R.id.id_space_control_gift);
		praiseView = (TextView) findViewById(R.id.id_space_control_praise);
		groupView = (TextView) findViewById(R.id.id_space_control_group);
		dailyRecordOtherView = findViewById(R.id.id_campus_daily_record_other);
		dailyRecordWriteView = findViewById(R.id.id_campus_daily_record_write);
		dailyRecordCreditView = findViewById(R.id.id_campus_daily_record_credit);
		if(isOwner){
			avatarStub.setLayoutResource(R.layout.layout_myspace_control_blurview);

			// inflate() swaps the stub for the chosen layout and returns its root. The header
			// views are therefore looked up on that root, not through this control.
			View avatarContainer = avatarStub.inflate();

			avatarView = (UserAvatarView) avatarContainer.findViewById(R.id.id_loocha_item_avatar);
			nameRegion = (RelativeLayout) avatarContainer.findViewById(R.id.id_name_region);
			onlineView = avatarContainer.findViewById(R.id.id_loocha_item_online);
			nameView = (TextView) avatarContainer.findViewById(R.id.id_loocha_item_name);
			sexView = (ImageView) avatarContainer.findViewById(R.id.id_loocha_item_sex);
			signatureLayout = avatarContainer.findViewById(R.id.id_space_signature);
			signatureView = (TextView) avatarContainer.findViewById(R.id.id_space_control_signature);

			dailyRecordOtherView.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
			dailyRecordWriteView.setVisibility(View.VISIBLE);
			dailyRecordCreditView.setVisibility(View.VISIBLE);

			praiseView.setVisibility(View.VISIBLE);
			crushView.setVisibility(View.VISIBLE);
		} else {
			avatarStub.setLayoutResource(R.layout.layout_otherspace_control_blurview);
			View avatarContainer = avatarStub.inflate();
			avatarView = (UserAvatarView) avatarContainer.findViewById(R.id.id_loocha_item_avatar);
			nameView = (TextView) avatarContainer.findViewById(R.id.id_loocha_item_name);
			sexView = (ImageView) avatarContainer.findViewById(R.id.id_loocha_item_sex);
			nameRegion = (RelativeLayout) avatarContainer.findViewById(R.id.id_name_region);
			signatureLayout = avatarContainer.findViewById(R.id.id_space_signature);
			signatureView = (TextView) avatarContainer.findViewById(R.id.id_space_control_signature);

			dailyRecordOtherView.setVisibility(View.VISIBLE);
			dailyRecordWriteView.setVisibility(View.GONE);
			dailyRecordCreditView.setVisibility(View.GONE);
			crushView.setVisibility(View.GONE);
			groupView.setVisibility(View.VISIBLE);
		}

		// crushView is hidden for non-owners, whose signature opens its history. The helper skips
		// nulls, so one call covers both layouts.
		setOnClickListener(signatureLayout, groupView, praiseView, giftView, messageView, dailyRecordWriteView,
			dailyRecordCreditView, collectionView, visitorView, crushView,avatarView);

		// Passing true makes SpaceInfoLoader reset every counter to "0" before it fetches.
		loadSpaceInfo(true);
	}

	/**
	 * Skips null entries, so callers can pass views that the current layout does not have.
	 */
	private void setOnClickListener(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	/**
	 * Static, so it holds no reference to the control. The visit is sent and forgotten: nothing
	 * reads a result, and any exception is only printed.
	 */
	private static class VisitRecorder extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			return recordVisit(params);
		}

		protected Void recordVisit(String... params){
			if(LoochaSettings.isLoggedIn()){
				try {
					// params[0] is the id of the space being viewed. It goes with the logged-in id
					// as the two keys of the request.
					String otherId = params[0];
					ArrayList<FormField> fields = new ArrayList<>();

					HashMap<String, String> keys = new HashMap<>();
					keys.put("user_id", LoochaSettings.getLoginUserId());
					keys.put("other_user_id", otherId);

					// The request sends an empty form-field list, so all data travels in the keys
					// map.
					SpaceMessageProcessor3.getInstance().requestWithParams(keys, ApiEndpoint.StatisticsVisitCreate, fields,
							com.teltano.loochadroid.model.server.BaseServerResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// Built fresh on each click from the current profile fields, with selected carrying the
		// online flag. Only the visitor's signature-list and gift branches pass it on.
		MediaResource owner = new MediaResource(userId, nickname, avatar);
		owner.selected = isOnline;

		if(v.getId() == R.id.id_loocha_space_cover){
			// The owner can always open the photo wall editor. A visitor gets it only while
			// photoView is not in the middle of a change.
			if(isOwner || !photoView.isChanging()){
				Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
				if(!isOwner){
					intent.putExtra("title", getResources().getString(R.string.profile_photo_wall_titled));
				}
				intent.putExtra("userId", userId);
				getContext().startActivity(intent);
			}
		} else if(v.getId() == R.id.id_loocha_item_avatar){
			// Opens only when both avatar URLs are known and the user is not the admin campus
			// account, whose avatar updateAvatar draws from a built-in icon.
			if(!StringUtils.isBlank(avatar) && !StringUtils.isBlank(smallAvatar)&&!LoochaSettings.isAdminCampus(userId)){
				ArrayList<SyncFile> files = new ArrayList<>();
				SyncFile sf = new SyncFile();
				sf.uri = smallAvatar;
				sf.sub_uri = avatar;
				sf.local_uri = smallAvatar;
				// The one-entry list uses the small avatar as its uri and local_uri and the full
				// avatar as its sub_uri.
				sf.type = String.valueOf(3);
				files.add(sf);
				openPhotoBrowser(files);
			}
		} else if(v.getId() == com.teltano.loochashareutil.R.id.id_message_item_voice_icon){
			if(isOwner){
				getSpaceVoiceDialog().setVoicePath(audioUrl);
				getSpaceVoiceDialog().show();
			} else {
				// The URL comes from the tag that updateVoice sets. If no audio was loaded, the
				// tag is null and playVoice gets a null URL.
				playVoice((String) v.getTag(com.teltano.loochadroid.R.id.indexPosition), getContext());
			}
		} else if(v.getId() == R.id.id_space_control_praise){
			if(checkAccess()){
				Intent intent = new Intent();
				intent.setClass(getContext(), ActPraiseList.class);
				if(!isOwner){
					intent.putExtra("space_owner_id", userId);
				}
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		} else if(v.getId() == R.id.id_space_signature){
			if(isOwner){
				Intent intent = new Intent(getContext(), ActLoochaSignatureSend.class);
				intent.putExtra("space_owner_id", userId);
				intent.putExtra("space_type", String.valueOf(0));
				intent.putExtra("message_type", String.valueOf(1000));
				intent.putExtra("enterprise_id", "1");
				intent.putExtra("space_title", getResources().getString(R.string.str_space_signature_title));
				intent.putExtra("content_text", signature);
				// The result comes back through handleActivityResult under code 36, and that path
				// sends the signature.
				startActivityForResult(intent, 36);
			} else {
				Intent intent=new Intent(BaseApplication.getInstance(), ActCampusSignatureList.class);
				intent.putExtra("chat_friend", owner);
				getContext().startActivity(intent);
			}
		} else if(v.getId() == R.id.id_space_control_group){
			if(checkAccess()){
				try {
					// setGroupModule stores the count as a string tag. If the tag was never set,
					// parseInt(null) throws NumberFormatException, which is caught here, so the
					// list still opens.
					int count = Integer.parseInt((String) v.getTag(R.id.group_count));
					if (count == 0) {
						ToastHelper.showToast(getContext(), R.string.has_no_group,
							Toast.LENGTH_SHORT, 1);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(checkAccess()){
					Intent intent = new Intent(getContext(),ActCampusGroupsList.class);
					intent.putExtra("userId", userId);
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			}
		} else if(v.getId() == R.id.id_space_control_collection){
			Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
			String content = getContext().getString(R.string.other_fragments_collection);
			intent.putExtra("title", isOwner?getContext().getString(R.string.my_fragments_collection):content);
			intent.putExtra("back", true);
			// For user 42 viewed by the owner, this builds
			// "jigsaw/detail.html?user_id=42&self=true", then appends the shared query string from
			// QueryParams.
			String baseUrl = "jigsaw/detail.html?user_id="+userId;
			baseUrl = baseUrl+"&self="+  String.valueOf(isOwner);
			String url = baseUrl +QueryParams.buildQueryStringAmp();
			intent.putExtra("intent_url", url);
			getContext().startActivity(intent);
		}
		else if(v.getId() == R.id.id_campus_daily_record_write){
			//我要写日志
			if(studentControlRef != null && studentControlRef.get() != null){
				// Write-log is forwarded to onRetry of the referenced view. If the reference is
				// unset or cleared, the click does nothing.
				CursorRefreshView control = studentControlRef.get();
				control.onRetry();
			}
		}
		else if(v.getId() == R.id.id_campus_daily_record_credit){
			//查看我的积分
			if(studentControlRef != null && studentControlRef.get() != null){
				// The credit button is forwarded to checkLoggedIn of the same referenced view.
				CursorRefreshView control = studentControlRef.get();
				control.checkLoggedIn();
			}
		}
		else if(v.getId() == R.id.id_space_control_gift){
			if(checkAccess()){
				Intent intent = new Intent(getContext(), ActCampusGiftList.class);
				intent.putExtra("space_owner_id", userId);
				if(!isOwner){
					intent.putExtra("chat_friend", owner);
				}
				// Code 8 makes handleActivityResult reload the counts without zeroing them, so a
				// gift sent from that screen appears on return.
				startActivityForResult(intent, 8);
			}
		} else if(v.getId() == R.id.id_space_control_leve_message){
			if(checkAccess()){
				Intent intent = new Intent(getContext(), ActCampusMessage.class);
				intent.putExtra("userId", userId);
				startActivityForResult(intent, 8);
			}
		} else if(v.getId() == R.id.id_space_control_visitor){
			if(checkAccess()){
				Intent intent = new Intent(getContext(), ActVisitorList.class);
				if(!isOwner){
					intent.putExtra("space_owner_id", userId);
				}
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		} else if(v.getId() == R.id.id_space_control_crush){
			// No access check is made here, since bindModuleViews shows this module only to the
			// owner.
			Intent intent = new Intent(getContext(), ActCampusSecretCrush.class);
			intent.putExtra("back", true);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	/**
	 * Reloads the photo list with needRefresh false, so an empty list does not start another sync.
	 */
	private ContentObserver reloadObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadPhotos(false);
		}
	};

	/**
	 * Reruns the profile query, and onQueryResult then restarts the realtime-info and photo loads.
	 */
	private ContentObserver realtimeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			startQuery();
		};
	};
	@Override
	public void onResume() {
		super.onResume();
		// Removes the two observers and the receiver that inflateContent registered, stops the
		// photo view and cancels the realtime and photo tasks. The space-info task is left
		// running.
		if(reloadObserver != null){
			getContext().getContentResolver().unregisterContentObserver(reloadObserver);
		}
		if(realtimeObserver != null)
		{
		   getContext().getContentResolver().unregisterContentObserver(realtimeObserver);
		}
		if(photoView != null){
			photoView.stop();
		}
		if(realtimeTask != null && !realtimeTask.isCancelled()){
			realtimeTask.cancel(true);
			realtimeTask = null;
		}
		if(photoListTask != null && !photoListTask.isCancelled()){
			photoListTask.cancel(true);
			photoListTask = null;
		}
		getContext().unregisterReceiver(uploadReceiver);
	}

	/**
	 * Only RESULT_OK results are handled. Code 36 carries the new signature, 40 the image picked
	 * in the owner's photo browser, 50 a friend whose alias may have changed, and 8 a return from
	 * the gift or message screens.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == 36
				&& data != null) {
				String signature = data.getStringExtra("space_signature");
				if (!StringUtils.isBlank(signature)) {
					SignatureSender sender = new SignatureSender();
					sender.execute(signature);
				}
			}else if(requestCode == 40){
				// Only the first path of the returned list is uploaded as the new avatar.
				ArrayList<String> filePathList = data.getStringArrayListExtra("_result_file_list");
				saveAvatar(filePathList.get(0));
			}else if(requestCode == 50){
				final Friend friend = (Friend) data.getSerializableExtra("friend");
				final Friend finalFriend = friend;
					// An alias is sent only when it is not blank and differs from the friend's
					// name. On success the header shows it as the nickname, and a failure changes
					// nothing.
					if(!StringUtils.isBlank(finalFriend.alias) && !finalFriend.alias.equals(finalFriend.name)){
						new SetFriendAliasTask(new SetFriendAliasTask.AliasCallback() {
							@Override
							public void onAliasSuccess() {
								if(finalFriend!=null && finalFriend.alias !=null) {
									nickname = finalFriend.alias;
									updateNameText();
								}
							}
							@Override
							public void onAliasFailure() {
							}
						}).execute(friend);
					}
			}else if(requestCode == 8){
				loadSpaceInfo(false);
			}
		}
	}

	/**
	 * Inner (non-static) class, so it can write the control's signature field and refresh the view
	 * when it finishes.
	 */
	class SignatureSender extends AsyncTask<String, Void, String> {
		private String sentSignature;

		@Override
		protected String doInBackground(String... params) {
			return sendSignature(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showSendResult(result);
		}

		protected String sendSignature(String... params) {
			// The result starts as "-1" so that any early failure falls into the network-error
			// toast.
			String result = String.valueOf(-1);
			try {
				sentSignature = params[0];

				result = ChatProcessorRegistry.getProcessor(StringTokenDao.class).fetchTokenByKey(params[0]);
				// Only on "0" is the local profile from preferences given the new text and saved
				// through a StudentSaveTask.
				if ((TextUtils.equals(result, String.valueOf(0)))) {
					ProfileCache _profile = getMyProfile();
					_profile.signature = sentSignature;
					Student student = StudentUploadTask.toStudent(_profile);
					DatabaseHelper.getInstance().runAsync(new StudentSync.StudentSaveTask(student, null, true));
				}
			} catch (ConnectException e) {
				// Connection and response-code failures become "-1". A ServerResponseException
				// keeps its own code, which showSendResult reports as a failed send.
				e.printStackTrace();
				result = String.valueOf(-1);
			} catch (ResponseCodeException e) {
				e.printStackTrace();
				result = String.valueOf(-1);
			} catch (ServerResponseException e) {
				e.printStackTrace();
				result = String.valueOf(e.getCode());
			}
			return result;
		}

		protected void showSendResult(String result) {
			super.onPostExecute(result);
			// The on-screen signature changes only on "0". A "-1" result shows a network error
			// instead, any other (a server's refusal) that it was not sent.
			if (TextUtils.equals(result, String.valueOf(0))) {
				signature = sentSignature;
				updateSignature();
				ToastHelper.showToast(getContext(), R.string.send_mood_success, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(result, String.valueOf(-1))) {
				ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(getContext(), R.string.send_fail, Toast.LENGTH_SHORT, 1);
			}
		}
	}

	/**
	 * The parent tags the profile query and the profile update with these token and URI pairs.
	 */
	@Override
	public int getAsyncQueryToken() {
		return 3200;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.PROFILE_STUDENT_QUERY;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3201;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.PROFILE_STUDENT_UPDATE;
	}

	/**
	 * Rebuilt before each query, so the arguments are always exactly [userId, "true"] in that
	 * order.
	 */
	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		selectionArgs.add(userId);
		selectionArgs.add(String.valueOf(true));
	}

	@Override
	protected void resetRequestState(int token, boolean hasData) {
		super.resetRequestState(token, hasData);
		// A token of -1 shows a network toast. Other tokens only get the parent's reset.
		if(token==-1) {
			ToastHelper.showToast(BaseApplication.getInstance(),BaseApplication.getInstance().getResources().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Only the first row is read. The cursor is closed here after use. The realtime-info and photo
	 * loads start only when a row exists, but the first result triggers loadFirstPage once whether
	 * or not it had a row.
	 */
	@Override
	public void onQueryResult(Cursor cursor) {
		if(cursor != null){
			if(cursor.moveToFirst()){
				nickname = cursor.getString(cursor.getColumnIndex("_name"));
				realName = cursor.getString(cursor.getColumnIndex("_real_name"));
				avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
				smallAvatar = cursor.getString(cursor.getColumnIndex("_savatar"));
				audioUrl = cursor.getString(cursor.getColumnIndex("_audio_url"));
				int gender = cursor.getInt(cursor.getColumnIndex("_gender"));
				signature = cursor.getString(cursor.getColumnIndex("_signature"));
				String constellation = cursor.getString(cursor.getColumnIndex("_constellation"));
				String birthday = cursor.getString(cursor.getColumnIndex("_birthday"));
				long level = cursor.getLong(cursor.getColumnIndex("_level"));
				String honoraryTitle = cursor.getString(cursor.getColumnIndex("_honorary_title"));
				long credit = cursor.getLong(cursor.getColumnIndex("_credit"));
				spaceStatus = cursor.getInt(cursor.getColumnIndex("_visible"));
				int columnIndex = cursor.getColumnIndex("_flag");
				// If the cursor has no _flag column, "0" is passed to isStateOk in its place.
				String isOnline = columnIndex==-1? String.valueOf(0):cursor.getString(columnIndex);
				this.isOnline = FriendProcessor.getInstance().isStateOk(isOnline);
				if(studentControlRef !=null && studentControlRef.get() != null)
				{
				  // The online state is also pushed to the referenced view through
				  // setLoadingState.
				  studentControlRef.get().setLoadingState(this.isOnline);
				}

				// The view updates run after every field is read, because updateNameText uses
				// nickname, realName and avatar together.
				updateNameText();
				updateAvatar();
				updateOnlineState();
				setGender(gender);
				updateSignature();
				updateVoice();

				if (isOwner || !StringUtils.isBlank(constellation) || StringUtils.isBlank(birthday)) {
				}
				getRealtimeInfo();

				//预加载照片墙
				loadPhotos(true);
			}
			cursor.close();
		}

		if(firstRequest){
			firstRequest = false;
			loadFirstPage();
		}
	}

	/**
	 * Owners always pass. A visitor passes only when spaceStatus is 1. On 0 a toast explains the
	 * limit, and on -1 (no profile row yet) the click is refused silently.
	 */
	protected boolean checkAccess(){
		boolean result = false;
		if(isOwner || spaceStatus == 1){
			result = true;
		} else if(spaceStatus == 0){
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.space_limit,
				Toast.LENGTH_SHORT, 1);
		}
		return result;
	}

	private void updateAvatar(){
		if(avatarView != null){
			// The admin campus account always shows the app launcher icon instead of its stored
			// avatar.
			if(LoochaSettings.isAdminCampus(userId)){
				avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
			}else {
				avatarView.setAvatar(avatar);
			}
		}
	}

	private void updateOnlineState(){
		if(onlineView != null){
			onlineView.setVisibility(isOnline?View.VISIBLE:View.GONE);
		}
	}

	private void updateNameText(){
		if(nameView != null){
			// With a real name, both names are shown: realName "Li" and nickname "lee" give
			// "Li(lee)". Without one, FriendCache picks the display name. The verify decoration is
			// applied after the text in both cases.
			if(!TextUtils.isEmpty(realName) ){
				nameView.setText(realName+"("+nickname+")");
			} else {
				FriendCache friendCache = new FriendCache(userId, nickname, avatar);
				nameView.setText(friendCache.getDisplayName());
			}
			CampusHelper.applyVerifyName(nameView, userId);
		}
	}

	/**
	 * Gender 1 and 2 pick an icon. Any other value hides the icon with INVISIBLE, which keeps its
	 * space in the layout.
	 */
	private void setGender(int gender){
		sexView.setVisibility(View.VISIBLE);
		if (1 == gender) {
			sexView.setImageResource(R.drawable.ic_boy_blue);
		} else if (2 == gender) {
			sexView.setImageResource(R.drawable.ic_girl_red);
		}else{
			sexView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The owner always sees the intro icon, which opens the recording dialog. A visitor sees the
	 * play icon only when audioUrl is not blank, and progress polling resumes if the player
	 * already holds this exact URL. Otherwise the icon is left as it was.
	 */
	private void updateVoice(){
		if(isOwner){
			voiceIcon.setImageResource(R.drawable.bg_voice_introduce);
		} else if(!StringUtils.isBlank(audioUrl)){
			voiceIcon.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
			voiceIcon.setTag(com.teltano.loochadroid.R.id.indexPosition, audioUrl);
			String localUrl = AudioDownloadPlayer.getInstance().getUrl();
			if(voiceProgressRunnable != null && !StringUtils.isBlank(localUrl) && audioUrl.equals(localUrl)){
				post(voiceProgressRunnable);
			}
		}
	}

	private void setPraiseCount(String count){
		if(praiseView != null){
			praiseView.setVisibility(View.VISIBLE);
			setModuleText(praiseView, R.string.space_praise, count);
			AppLogger.debug("SPACEINFO", "praise count:", count);
		}
	}

	private void updateSignature(){
		if(signatureView != null){
			if(StringUtils.isBlank(signature)){
				signatureView.setText(isOwner?R.string.str_space_signature_owner_default:R.string.str_space_signature_default);
			} else {
				signatureView.setText(signature);
			}
		}
	}

	/**
	 * Only the owner's crush count is displayed. For visitors the call is ignored.
	 */
	private void setCrushModule(String count){
		if(isOwner && crushView != null){
			setModuleText(crushView, R.string.space_crush, count);
			AppLogger.debug("SPACEINFO", "Crush count:", count);
		}
	}

	private void setVisitorModule(String count){
		if(visitorView != null){
			setModuleText(visitorView, R.string.space_visitor, count);
			AppLogger.debug("SPACEINFO", "visitor count:", count);
		}
	}

	private void setGroupModule(String count){
		if(groupView != null){
			setModuleText(groupView, R.string.space_group, count);
			// onClick reads this tag to refuse opening the group list when the count is 0.
			groupView.setTag(R.id.group_count, count);
		}
	}

	private void setGiftModule(String count){
		if(giftView != null){
			setModuleText(giftView, R.string.space_handler_gift, count);
		}
	}

	private void setMessageModule(String count){
		if(messageView != null){
			// The parsed count is kept so uploadReceiver can show one more after a successful
			// message upload.
			messageCount = ValueParser.parseInt(count);
			setModuleText(messageView, R.string.space_leave_message, count);
		}
	}

	/**
	 * The text comes from a format string, with the count substituted in.
	 */
	private void setModuleText(TextView textView, int resString, String count){
		String data = String.format(getResources().getString(resString), count);
		SpannableString spannable = new SpannableString(data);
        int eNum = count.length();
        // The column count only grows. A count's digit length is clamped to 4..5, then compared
        // with the current value: "12345" gives 5 and raises moduleColumns from 4 to 5, while a
        // later "3" gives 4 and leaves it at 5.
        int newModuleColumns = Math.max(moduleColumns, Math.min(maxModuleColumns, Math.max(minModuleColumns, eNum)));

        int tvw = textView.getWidth();
        if(tvw == 0){
            tvw = getModuleItemWidth();
        }

		int tvWidth = tvw/newModuleColumns;
		int tvSize = getResources().getDimensionPixelSize(R.dimen.dimens_space_module_text_size);

		textView.setText(data);
        // Each module stores its last count and the column count it was drawn with, so
        // refreshModuleTexts can redraw modules drawn under an older count.
        textView.setTag(R.id.tag_first, count);
        textView.setTag(R.id.tag_second, newModuleColumns);
        // Growing the column count redraws the other modules so they all match.
        if(newModuleColumns != moduleColumns){
            moduleColumns = newModuleColumns;
            refreshModuleTexts();
        }
	}

    /**
     * Redraws gift, group, message and praise when their stored column count differs. The nested
     * setModuleText calls compute the same moduleColumns again, so they do not start another
     * refresh. Visitor and crush texts are not redrawn here. All four views must already be bound
     * by bindModuleViews.
     */
    private void refreshModuleTexts(){
        String giftT = (String)giftView.getTag(R.id.tag_first);
        Integer giftC = (Integer)giftView.getTag(R.id.tag_second);
        if(giftT != null && giftC != null && giftC != moduleColumns){
            setGiftModule(giftT);
        }

        String groupT = (String)groupView.getTag(R.id.tag_first);
        Integer groupC = (Integer)groupView.getTag(R.id.tag_second);
        if(groupT != null && groupC != null && groupC != moduleColumns){
            setGroupModule(groupT);
        }

        String messageT = (String)messageView.getTag(R.id.tag_first);
        Integer messageC = (Integer)messageView.getTag(R.id.tag_second);
        if(messageT != null && messageC != null && messageC != moduleColumns){
            setMessageModule(messageT);
        }

        String praiseT = (String)praiseView.getTag(R.id.tag_first);
        Integer praiseC = (Integer)praiseView.getTag(R.id.tag_second);
        if(praiseT != null && praiseC != null && praiseC != moduleColumns){
            setPraiseCount(praiseT);
        }
    }

	private void openPhotoBrowser(ArrayList<SyncFile> files){
		ArrayList<SyncFileCache> photoList = new ArrayList<SyncFileCache>();
		for (SyncFile sf : files) {
			if (StringUtils.isBlank(sf.file_id)) {
				SyncFileCache sfc = new SyncFileCache(sf.local_uri, sf, 0);
				// Each wrapper gets its own hashCode as its id. The two branches build the same
				// wrapper.
				sfc.id = sfc.hashCode();
				photoList.add(sfc);
			} else {
				SyncFileCache sfc = new SyncFileCache(sf.local_uri, sf, 0);
				sfc.id = sfc.hashCode();
				photoList.add(sfc);
			}
		}
		// The owner gets the editing browser, whose result comes back under code 40 to replace the
		// avatar. Download is allowed only when the viewer is the space owner.
		Intent intent = new Intent(getContext(), isOwner ? GalleryBrowserEditPhoto.class : GalleryBrowser.class);
		intent.putExtra("cacheFileList", photoList);
		intent.putExtra("mediaSetId", 1L);
		intent.putExtra("download_flag", LoochaSettings.getLoginUserId().equals(userId));
		startActivityForResult(intent, 40);
	}

	/**
	 * Polls the shared player. States 4 and 2 update the UI and schedule another check in 300 ms.
	 * States 1 and 3 reset the UI and stop polling. Any other state stops polling with no change.
	 * A player URL that does not end with audioUrl also resets the UI, so another clip playing
	 * elsewhere clears this one's progress.
	 */
	private Runnable voiceProgressRunnable = new Runnable() {
		@Override
		public void run() {
			String url = AudioDownloadPlayer.getInstance().getUrl();
			if (!StringUtils.isBlank(url) && !StringUtils.isBlank(audioUrl) && url.endsWith(audioUrl)) {
				int status = AudioDownloadPlayer.getInstance().getState();
				if (status == 1 || status == 3) {
					post(resetVoiceRunnable);
				} else if (status == 4) {
					post(playingRunnable);
					postDelayed(this, 300);
				} else if (status == 2) {
					post(bufferingRunnable);
					postDelayed(this, 300);
				}
			} else {
				post(resetVoiceRunnable);
			}
		}
	};

	private Runnable resetVoiceRunnable = new Runnable() {
		@Override
		public void run() {
			voiceProgress.setProgress(0);
			voiceIcon.setImageResource(R.drawable.ic_message_item_voice_play_my_space);
		}
	};

	private Runnable playingRunnable = new Runnable() {
		@Override
		public void run() {
			voiceIcon.setImageResource(R.drawable.ic_message_item_voice_stop_my_space);
			voiceProgress.setVisibility(View.VISIBLE);
			voiceProgress.setIndeterminate(false);
			final int duration = AudioDownloadPlayer.getInstance().getDuration();
			final int position = AudioDownloadPlayer.getInstance().getCurrentPosition();
			AppLogger.debug("voice", "current position:", position,"; duration:", duration);
			// Multiplying before dividing keeps integer precision: position 1500 of duration 6000
			// with a max of 100 gives 25.
			voiceProgress.setProgress(position * voiceProgress.getMax() / duration);
		}
	};

	private Runnable bufferingRunnable = new Runnable() {
		@Override
		public void run() {
			voiceProgress.setVisibility(View.VISIBLE);
			voiceProgress.setIndeterminate(true);
		}
	};

	/**
	 * Polling starts right after play so the icon and progress follow the player.
	 */
	private void playVoice(String url, Context context) {
		AudioDownloadPlayer.getInstance().play(url, context);
		if (voiceProgressRunnable != null) {
			post(voiceProgressRunnable);
		}
	}

	private void getRealtimeInfo() {
		if (realtimeTask == null || realtimeTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			realtimeTask = new RealtimeInfoLoader();
			realtimeTask.execute(2, new String[]{});
		}
	}

	/**
	 * needRefresh is passed to the loader and decides whether an empty list triggers a server
	 * sync.
	 */
	private void loadPhotos(boolean needRefresh) {
		if (photoListTask == null || photoListTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			photoListTask = new PhotoListLoader(needRefresh);
			photoListTask.execute(1, new String[]{});
		}
	}

	/**
	 * Passing clear makes the loader zero all counters before fetching. A request made while a
	 * task is still running is dropped, including its clear flag.
	 */
	private void loadSpaceInfo(boolean clear){
		if(spaceInfoTask == null || spaceInfoTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
			spaceInfoTask = new SpaceInfoLoader(clear);
			spaceInfoTask.execute(2, new String[]{});
		}
	}

	/**
	 * Starts from the profile saved in preferences and marks only the avatar as changed. No
	 * listener is passed, so the upload's result is not shown.
	 */
	private void saveAvatar(String filePath){
		ProfileCache profile = new ProfileCache();
		StudentProcessor.loadProfileFromPrefs(profile);
		profile.avatarPath = filePath;
		profile.avatarChanged = true;
		UploadManager.getInstance().submitAlternate(profile, null);
	}

	/**
	 * Each call builds a new ProfileCache from preferences, so edits to it are not kept unless it
	 * is uploaded or saved.
	 */
	public ProfileCache getMyProfile() {
		ProfileCache profile = new ProfileCache();
		StudentProcessor.loadProfileFromPrefs(profile);
		return profile;
	}

	/**
	 * Both branches show a network toast when the result is not 0. Only the unchanged branch
	 * toasts success, and only the changed branch redraws the signature on failure. post() runs
	 * these on the view's UI thread, whatever thread reports the result.
	 */
	private void uploadProfile(boolean hasChanged, ProfileCache profileCache) {
		if (!hasChanged) {
			UploadManager.getInstance().submitAlternate(profileCache, null, new EmptyProgressListener() {
				@Override
				public void onResult(final int result) {
					if (result == 0) {
						post(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(getContext(), getResources().getString(R.string.have_uploaded), Toast.LENGTH_SHORT, 1);
							}
						});
					}

					post(new Runnable() {
						@Override
						public void run() {
							if (result != 0) {
								ToastHelper.showToast(getContext(), getResources().getString(com.teltano.loochadroid.R.string.network_error_failed), Toast.LENGTH_SHORT);
							}
						}
					});
				}
			});
		} else {
			UploadManager.getInstance().submitAlternate(profileCache, null, new EmptyProgressListener() {
				@Override
				public void onResult(final int result) {
					post(new Runnable() {
						@Override
						public void run() {
							if (result != 0) {
								updateSignature();
								ToastHelper.showToast(getContext(), getResources().getString(com.teltano.loochadroid.R.string.network_error_failed), Toast.LENGTH_SHORT);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Despite its name, this uploads the given path as the profile's voice (voicePath with
	 * voiceChanged), using the branch that shows a success toast.
	 */
	public void saveSignature(String signature) {

		ProfileCache profile = getMyProfile();

		profile.voicePath = signature;
		profile.voiceChanged = true;

		uploadProfile(false, profile);
	}

	/**
	 * Created once and reused. Its dismissal comes back to onDismiss on this control.
	 */
	private SpaceVoiceDialog getSpaceVoiceDialog(){
		if(voiceDialog == null){
			voiceDialog = new SpaceVoiceDialog(getContext());
			voiceDialog.setOnDismissListener(this);
		}
		return voiceDialog;
	}

	/**
	 * Only selection 1 with a non-blank recorded path uploads the voice.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog == voiceDialog){
			switch (voiceDialog.getSelectedIndex()){
				case 1:
					String path = voiceDialog.getVoicePath();
					if(!StringUtils.allBlank(path)){
						saveSignature(path);
					}
					break;
				default:
					break;
			}
			// The selection is reset after every dismissal, so closing the dialog again without
			// choosing does not upload twice.
			voiceDialog.setSelectedIndex(-1);
		}
	}

	/**
	 * A cover photo change asks the parent's invalidate listener to load more and redraws the name
	 * region 500 ms later.
	 */
	@Override
	public void onPhotoChanged(PhotoChangeLoadableImageView.PhotoItem photo) {
		if(invalidateListener != null){
			invalidateListener.onLoadMore();
		}
		nameRegion.postInvalidateDelayed(500);
	}

	public void setEmptyLogVisible(boolean isVisibility){
		emptyLogView.setVisibility(isVisibility?View.VISIBLE:View.GONE);
	}

	/**
	 * logsCount is stored so uploadReceiver can add one. The view shows the formatted count.
	 */
	public void setLogsNum(int logsNum){
		logsCount = logsNum;
		logsNumView.setText(String.format(getContext().getString(R.string.number_logs),logsNum));
	}

    /**
     * Builds the photo wall from stored space contents. Files are deduplicated by id, and only
     * contents with a message id are kept. When nothing is stored and forceRefresh is set, it
     * starts a space sync instead and returns null.
     */
    private class PhotoListLoader extends BaseAsyncTask<String, Void, List<PhotoChangeLoadableImageView.PhotoItem>> {
		private boolean forceRefresh = false;

        public PhotoListLoader(boolean forceRefresh){
			this.forceRefresh = forceRefresh;
		}

        @Override
        protected List<PhotoChangeLoadableImageView.PhotoItem> doInBackground(String... params) {
            List<PhotoChangeLoadableImageView.PhotoItem> result = null;
			List<MContent> spaceImages = SpaceMessageProcessor3.getInstance().listContentsByType(userId);
			if(spaceImages != null && !spaceImages.isEmpty()){
				List<Object> caches = new ArrayList<Object>();
				result = new ArrayList<PhotoChangeLoadableImageView.PhotoItem>();

				for(MContent mContent : spaceImages){
					SyncFile sf = (SyncFile)mContent.getBase();
					// caches remembers file ids already seen, so a file that appears in several
					// contents is added at most once.
					if(sf.getId() != null && !caches.contains(sf.getId())){
						caches.add(sf.getId());
						if(mContent.getMessageId() != null && !result.contains(sf.uri)){
							result.add(new PhotoChangeLoadableImageView.PhotoItem(sf.uri, Integer.valueOf(sf.type)));
						}
					}
				}
			}else if(forceRefresh){
				// The sync's result is not used here. The method still returns null, so the photo
				// view keeps what it shows.
				SpaceMessageProcessor3.getInstance().syncCampusSpace(getContext(), String.valueOf(0), null,
						String.valueOf(1603),
						userId, String.valueOf(8));
			}
			return result;
        }

        @Override
        protected void onPostExecute(List<PhotoChangeLoadableImageView.PhotoItem> photoItems) {
            // A null or empty result leaves the current photos in place instead of clearing them.
            if(photoItems != null && !photoItems.isEmpty()){
                PhotoChangeLoadableImageView.PhotoItem[] photoArray = photoItems.toArray(new PhotoChangeLoadableImageView.PhotoItem[photoItems.size()]);
                photoView.setPhotos(photoArray);
            }
        }
    }

    /**
     * Fills the crush and visitor counts and the praised flag from the server's realtime info. A
     * null info changes nothing.
     */
    private class RealtimeInfoLoader extends BaseAsyncTask<String, Void, com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo> {

        @Override
        protected com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo doInBackground(String... params) {
            return StudentProcessor.getInstance().getRealtimeInfo(userId);
        }

        @Override
        protected void onPostExecute(com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo info) {
            if(info != null){
                if(!TextUtils.isEmpty(info.relationed_count)){
					try {
						// A non-numeric count leaves crushCount as it was, but the raw text is
						// still displayed.
						crushCount = Integer.parseInt(info.relationed_count);
					} catch (NumberFormatException e) {

					}
					setCrushModule(info.relationed_count);
                }
                // praised is true only when the flag is exactly the string "true".
                praised = String.valueOf(true).equals(info.praise_flag);
                if(!TextUtils.isEmpty(info.visit_count)){
					setVisitorModule(info.visit_count);
                }
            }
        }

    }

	/**
	 * doInBackground returns a SpaceInfo on success, notOpenCode when the server answers with code
	 * 61, and exceptionCode for any other failure. Only a SpaceInfo updates the counts and sets
	 * loaded.
	 */
	private class SpaceInfoLoader extends BaseAsyncTask<String, Void, Object> {

		private final String exceptionCode = "err_exception";
		private final String notOpenCode = "err_space_not_open";
		private boolean forced = false;
		private boolean loaded = false;

		public SpaceInfoLoader(boolean forced){
			this.forced = forced;
		}

		@Override
		protected void onPreExecute() {
			// Each reset goes through the normal setters. "0" has one digit, which clamps to 4
			// columns and so never lowers moduleColumns.
			if (forced){

				setVisitorModule("0");

				setCrushModule("0");

				setGroupModule("0");

				setGiftModule("0");

				setPraiseCount("0");

				setMessageModule("0");

				setLogsNum(0);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				return ((SpaceMessageProcessor4) SpaceMessageProcessor4.getInstance()).fetchSpaceInfo(SpaceControl.this.userId);
			} catch (com.teltano.loochadroid.error.ServerResponseException e) {
				String errorCode = String.valueOf(e.getCode());
				// Other server codes fall through to exceptionCode, like any other exception.
				if (String.valueOf(61).equals(errorCode)) {
					return notOpenCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return exceptionCode;
		}

		@Override
		protected void onPostExecute(Object space) {
			if (space != null && space instanceof SpaceInfo) {
				SpaceInfo spaceInfo = (SpaceInfo) space;
				setPraiseCount(String.valueOf(spaceInfo.praise_count));

				setGroupModule(String.valueOf(spaceInfo.group_count));

				setGiftModule(String.valueOf(spaceInfo.gift_count));

				setMessageModule(String.valueOf(spaceInfo.leave_message_count));

				setLogsNum(spaceInfo.self_message_count);

				// loaded stays false after any failure, which is what reloadSpaceInfoIfIdle
				// checks.
				loaded = true;
			} else if (!exceptionCode.equals(space) && notOpenCode.equals(space)) {

			}
		}

		public boolean isLoaded() {
			return loaded;
		}
	}

	public void reloadSpaceInfoIfIdle()
	{
		// This reloads only when a task exists whose result was not a SpaceInfo. For example, a
		// first load that ended in exceptionCode is retried, while one still running is left alone
		// by loadSpaceInfo's own guard.
		if(spaceInfoTask != null && !spaceInfoTask.isLoaded())
			loadSpaceInfo(false);
	}

	// 根据屏幕宽度计算每个模块的宽度
	private int getModuleItemWidth() {
        // Computed once and cached, using the owner flag at the time of the first call. For a 1080
        // px screen where dimens_5_dp is 15 px, the owner's width is (1080 - 210) / 5 = 174 and a
        // visitor's is (1080 - 180) / 4 = 225.
        if (moduleWidth == -1) {
            float width = getScreenWidth();
            if (isOwner) {
                moduleWidth = (int) ((width - getContext().getResources()
                        .getDimensionPixelSize(R.dimen.dimens_5_dp) * 14) / 5);
            } else {
                moduleWidth = (int) ((width - getContext().getResources()
                        .getDimensionPixelSize(R.dimen.dimens_5_dp) * 12) / 4);
            }
        }
		return moduleWidth;
	}

	/**
	 * 获取屏幕宽度
	 */
	private float getScreenWidth() {
		// The width comes from the default display's metrics.
		DisplayMetrics dm = getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取DisplayMetrics
	 */
	private DisplayMetrics getDisplayMetrics() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Bounds for a module's column count. It starts at the minimum and setModuleText only ever
	 * raises it.
	 */
	private final int maxModuleColumns = 5;
	private final int minModuleColumns = 4;
	/**
	 * Starts at 4 and is shared by all module texts. Only setModuleText changes it.
	 */
	private int moduleColumns = minModuleColumns;

	/**
	 * Acts only on upload status "0" for messages in this space. A failing lookup, such as a
	 * missing message or a non-numeric type, is swallowed by the catch.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && BroadcastActions.spaceMessageUploadResultAction.equals(action)) {
			SpaceMessage message = (SpaceMessage) intent.getSerializableExtra("space_message");
			String status = intent.getStringExtra("upload_status");
			try {
				if (TextUtils.equals(status, "0")) {
					if (TextUtils.equals(message.getOwner(), SpaceControl.this.userId)) {
						// The owner's own post of a user-space message type adds one to the log
						// count.
						if (TextUtils.equals(message.getContent().publisher, SpaceControl.this.userId)
								&& SpaceMessage.isUserSpaceSpaceMessage(Integer.parseInt(message.getMessage_type()))) {
							SpaceControl.this.setLogsNum(logsCount + 1);

						} else if(TextUtils.equals(message.getMessage_type(), String.valueOf(12)))  {
							// Type "12" adds one to the message count. This check runs only when
							// the first test fails.
							SpaceControl.this.setMessageModule(String.valueOf(messageCount + 1));
						}
					}
				}
			} catch (Exception e) {
				
			}
		}
		}
	};
}
