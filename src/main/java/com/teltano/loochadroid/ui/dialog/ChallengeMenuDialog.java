/*
 * Builds the pop-up menu that offers photo, music, voice, video and text sharing, and routes each
 * tap to a photo picker or a send screen. The static start*Send helpers fill an Intent with the
 * current user's avatar and name plus the space owner, space type and message type extras, then
 * pass it to launchSend. launchSend adds the dialog type and an optional title and starts the
 * screen for a result. The text button runs a background ShareLoadTask and caches its outcome in
 * loadResult, while the static serverMessage and lastMessageDay are shared by all instances.
 * sendSpaceMessage and collectSendItems turn an Intent's serialized space message plus its
 * attachments into an UploadManager submission.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewsSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSetChallengeSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVideoSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVoiceSend;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A LinearLayout that inflates its own menu and handles every button click itself; the hosting
 * CustomDialog must be supplied through setCustomDialog for taps to close it.
 */
public class ChallengeMenuDialog extends LinearLayout implements View.OnClickListener {

	/**
	 * Optional source of the space owner id, space type and message type for music, video and
	 * voice sends; challenge sends ignore it.
	 */
	public interface SpaceInfoProvider {
		String getSpaceOwnerId();

		String getSpaceType();

		String getMessageType();
	}

	private View takeCameraButton;
	private View pickPhotoButton;
	private View shareVoiceButton;
	private View shareMusicButton;
	private View shareVideoButton;
	private View shareTextButton;
	private View backButton;
	private ImageView textImage;

	private Fragment fragment;
	/**
	 * Passed unchanged into every send Intent; a value of 0 also turns the back button into a
	 * topic-contribute entry that opens a feature screen when tapped.
	 */
	private final int dialogType;
	private SpaceInfoProvider spaceProvider;
	private CustomDialog dialog;
	private CustomProgressDialog progressDialog;
	/**
	 * loadTask is the current or finished text-share check and loadResult is its stored outcome;
	 * pendingLoad marks a check started by a tap, so handleTextShare runs again once the check
	 * finishes.
	 */
	private ShareLoadTask loadTask;
	private Boolean loadResult;
	private boolean pendingLoad = false;

	/**
	 * Shared by all menus: when true, taps are blocked until a mobile number is bound, and music
	 * and video shares open the challenge send screen instead.
	 */
	public static boolean bindMobileRequired = false;

	/**
	 * Set when a text-share check is refused; lastMessageDay records the day of year of that
	 * refusal so later checks with the same day of year answer false without a server call.
	 */
	private static String serverMessage = null;
	private static int lastMessageDay = -1;

	/**
	 * Without a SpaceInfoProvider, sends fall back to the login user's id and type "0".
	 */
	public ChallengeMenuDialog(Context context, Fragment fragment, int dialogType) {
		this(context, fragment, dialogType, null);
	}

	public ChallengeMenuDialog(Context context, Fragment fragment, int dialogType, SpaceInfoProvider spaceProvider) {
		super(context);
		this.fragment = fragment;
		this.dialogType = dialogType;
		// attachToRoot is true, so the returned view is this layout itself and every lookup below
		// searches its children.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_challenge_menu_dialog, this, true);

		setUpView(view);
		TextView showToHome = (TextView) view.findViewById(R.id.id_campus_show_to_home_first);
		if (showToHome != null) {
			// Only bit 0 of the login user flag matters: a flag of 5 (binary 101) shows the
			// double-credit hint, and 4 (binary 100) hides it.
			int visable = ((LoochaSettings.getLoginUserFlag() & 1) == 1) ? View.VISIBLE : View.GONE;
			if (visable == View.VISIBLE) {
				showToHome.setVisibility(visable);
				// The credit phrase is wrapped in a font tag and inserted as the format argument,
				// so Html.fromHtml colors just that phrase inside the sentence.
				String first = "<font color=\"#e45950\">" + context.getString(R.string.str_double_credit) + "</font>";
				showToHome.setText(Html.fromHtml(context.getString(R.string.str_first_space_message, first)));
			} else {
				showToHome.setVisibility(visable);
			}
		}
		this.spaceProvider = spaceProvider;
		// pk feed back button
		ImageView backBtn = (ImageView) view.findViewById(R.id.id_pk_image_back);
		TextView backText = (TextView) view.findViewById(R.id.id_pk_text_back);
		// Type 0 shows the back button as a topic-contribute entry; every other type shows it as
		// cancel.
		if (dialogType == 0) {
			backBtn.setImageResource(R.drawable.icon_share_topic);
			backText.setText(R.string.topic_contribute);
		} else {
			backBtn.setImageResource(R.drawable.icon_cancel);
			backText.setText(R.string.string_campus_cancel);
		}
	}

	public void setCustomDialog(CustomDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Closes the host dialog if one is set, cancels any running text-share check and hides its
	 * spinner; every button except text share calls this before acting.
	 */
	private void dismissMenu() {
		if (dialog != null) {
			dialog.dismiss();
		}
		cancelLoad();
		dismissProgress();
	}

	/**
	 * Caches the button views and registers this menu as their click listener; the cancel view is
	 * wired up but not stored.
	 */
	private void setUpView(View view) {
		takeCameraButton = view.findViewById(R.id.id_campus_pk_take_camera);
		pickPhotoButton = view.findViewById(R.id.id_campus_pk_pick_photo);
		shareVoiceButton = view.findViewById(R.id.id_campus_pk_share_voice);
		shareMusicButton = view.findViewById(R.id.id_campus_pk_share_music);
		shareVideoButton = view.findViewById(R.id.id_campus_pk_share_video);
		view.findViewById(R.id.id_campus_pk_cacel).setOnClickListener(this);
		shareTextButton = view.findViewById(R.id.id_campus_pk_share_text);
		backButton = view.findViewById(R.id.id_campus_pk_share_back);
		textImage = (ImageView) view.findViewById(R.id.id_pk_image_text);

		takeCameraButton.setOnClickListener(this);
		pickPhotoButton.setOnClickListener(this);
		shareMusicButton.setOnClickListener(this);
		shareVoiceButton.setOnClickListener(this);
		shareVideoButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareTextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Opens music send for the provider's space, or with the login user's defaults when there is
	 * no provider; with bindMobileRequired set, it opens the challenge send screen with extra type
	 * 5 instead.
	 */
	private void shareMusic(Context context, Fragment fragment, int dialogType) {
		if (!bindMobileRequired) {
			if (spaceProvider != null) {
				ChallengeMenuDialog.startMusicSend(null, context, fragment, dialogType, spaceProvider.getSpaceOwnerId(),
						spaceProvider.getSpaceType(), spaceProvider.getMessageType());
			} else {
				ChallengeMenuDialog.startMusicSend(null, context, fragment, dialogType);
			}
		} else {
			ChallengeMenuDialog.startChallengeSend(5, null, context, fragment, dialogType);
		}
	}

	/**
	 * Same routing as shareMusic for video, with challenge extra type 7.
	 */
	private void shareVideo(Context mContext, Fragment fragment, boolean isBindMobile, int dialogType) {
		if (!bindMobileRequired) {
			if (spaceProvider != null) {
				ChallengeMenuDialog.startVideoSend(getContext(), fragment, dialogType, spaceProvider.getSpaceOwnerId(), spaceProvider.getSpaceType(), spaceProvider
						.getMessageType());
			} else {
				ChallengeMenuDialog.startVideoSend(getContext(), fragment, dialogType);
			}
		} else {
			ChallengeMenuDialog.startChallengeSend(7, null, getContext(), fragment, dialogType);
		}
	}

	public static void startMusicSend(ArrayList<SyncFileCache> arrSelectList, Context context, Fragment fragment, int dialogType) {
		startMusicSend(arrSelectList, context, fragment, dialogType, null, null, null);
	}

	/**
	 * A null ownerId, spaceType or messageType falls back to the login user id and "0"; the file
	 * list is attached only when it is non-empty, so a null or empty list leaves out the
	 * cacheFileList extra.
	 */
	public static void startMusicSend(ArrayList<SyncFileCache> arrSelectList, Context context, Fragment fragment, int dialogType, String ownerId, String spaceType,
			String messageType) {
		Intent musicIntent = new Intent(context, ActCampusMusicSend.class);
		musicIntent.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		musicIntent.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		if (arrSelectList != null && !arrSelectList.isEmpty()) {
			musicIntent.putExtra("cacheFileList", arrSelectList);
		}
		musicIntent.putExtra("space_owner_id", ownerId == null ? LoochaSettings.getLoginUserId() : ownerId);
		musicIntent.putExtra("space_type", spaceType == null ? String.valueOf(0) : spaceType);
		musicIntent.putExtra("message_type", messageType == null ? String.valueOf(0) : messageType);
		musicIntent.putExtra("enterprise_id", "1");
		launchSend(context, fragment, musicIntent, dialogType);
	}

	public static void startVoiceSend(Context context, Fragment fragment, ArrayList<SyncFileCache> arrSelectList, int dialogType) {
		startVoiceSend(context, fragment, arrSelectList, dialogType, null, null, null);
	}

	/**
	 * Sets the same extras as startMusicSend, for the voice send screen.
	 */
	public static void startVoiceSend(Context context, Fragment fragment, ArrayList<SyncFileCache> arrSelectList, int dialogType, String ownerId, String spaceType,
			String messageType) {
		Intent voiceSendIntent = new Intent(context, ActCampusVoiceSend.class);
		voiceSendIntent.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		voiceSendIntent.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		voiceSendIntent.putExtra("space_owner_id", ownerId == null ? LoochaSettings.getLoginUserId() : ownerId);
		voiceSendIntent.putExtra("space_type", spaceType == null ? String.valueOf(0) : spaceType);
		voiceSendIntent.putExtra("message_type", messageType == null ? String.valueOf(0) : messageType);
		voiceSendIntent.putExtra("enterprise_id", "1");

		if (arrSelectList != null && !arrSelectList.isEmpty()) {
			voiceSendIntent.putExtra("cacheFileList", arrSelectList);
		}
		launchSend(context, fragment, voiceSendIntent, dialogType);
	}

	public static void startVideoSend(Context context, Fragment fragment, int dialogType) {
		startVideoSend(context, fragment, dialogType, null, null, null);
	}

	/**
	 * Sets the same extras as startMusicSend but never attaches a file list.
	 */
	public static void startVideoSend(Context context, Fragment fragment, int dialogType, String ownerId, String spaceType, String messageType) {
		Intent videoIntent = new Intent(context, ActCampusVideoSend.class);
		videoIntent.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		videoIntent.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		videoIntent.putExtra("space_owner_id", ownerId == null ? LoochaSettings.getLoginUserId() : ownerId);
		videoIntent.putExtra("space_type", spaceType == null ? String.valueOf(0) : spaceType);
		videoIntent.putExtra("message_type", messageType == null ? String.valueOf(0) : messageType);
		videoIntent.putExtra("enterprise_id", "1");
		launchSend(context, fragment, videoIntent, dialogType);
	}

	/**
	 * Always targets the login user's own space, with space type "0" and message type "4000",
	 * whatever provider the menu has; commandBefore becomes pk_extra_type and is_set_challenge is
	 * set.
	 */
	public static void startChallengeSend(int commandBefore, ArrayList<SyncFileCache> arrSelectList, Context context, Fragment fragment, int dialogType) {
		Intent challengeIntent = new Intent(context, ActCampusSetChallengeSend.class);
		challengeIntent.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		challengeIntent.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		challengeIntent.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
		challengeIntent.putExtra("space_type", String.valueOf(0));
		challengeIntent.putExtra("message_type", String.valueOf(4000));
		challengeIntent.putExtra("enterprise_id", "1");
		challengeIntent.putExtra("is_set_challenge", true);
		challengeIntent.putExtra("pk_extra_type", commandBefore);
		if (arrSelectList != null && !arrSelectList.isEmpty()) {
			challengeIntent.putExtra("cacheFileList", arrSelectList);
		}
		launchSend(context, fragment, challengeIntent, dialogType);
	}

	/**
	 * Unlike the other helpers, this puts cacheFileList even when the list is null or empty.
	 */
	public static void startNewsSend(Context context, Fragment fragment, ArrayList<SyncFileCache> arrSelectList, int dialogType, String ownerId, String spaceType,
			String messageType) {
		Intent newsIntent = new Intent(context, ActCampusNewsSend.class);
		newsIntent.putExtra("user_avater", LoochaSettings.getCurrentUser().avatar);
		newsIntent.putExtra("user_name", LoochaSettings.getCurrentUser().name);
		newsIntent.putExtra("cacheFileList", arrSelectList);
		newsIntent.putExtra("space_owner_id", ownerId == null ? LoochaSettings.getLoginUserId() : ownerId);
		newsIntent.putExtra("space_type", spaceType == null ? String.valueOf(0) : spaceType);
		newsIntent.putExtra("message_type", messageType == null ? String.valueOf(0) : messageType);
		newsIntent.putExtra("enterprise_id", "1");
		launchSend(context, fragment, newsIntent, dialogType);
	}

	/**
	 * Adds dialogType, plus a title for types 1, 7 and 8 only. When a fragment is given, that
	 * fragment receives result code 52; otherwise context must be an Activity for the cast to
	 * succeed.
	 */
	public static void launchSend(Context context, Fragment fragment, Intent intent, int dialogType) {
		intent.putExtra("dialogType", dialogType);
		Resources res = BaseApplication.getInstance().getResources();
		if (1 == dialogType) {
			intent.putExtra("title", res.getString(R.string.str_campus_the_youth_olypic_games_home_title));
		} else if (7 == dialogType) {
			intent.putExtra("title", res.getString(R.string.file_text_show));
		} else if (8 == dialogType) {
			intent.putExtra("title", res.getString(R.string.young_share));
		}
		if (fragment != null) {
			fragment.startActivityForResult(intent, 52);
		} else {
			((Activity) context).startActivityForResult(intent, 52);
		}
	}

	/**
	 * Reads the SpaceMessage from the Intent, collects the attachments in order and submits both
	 * to the shared UploadManager with the optional listener.
	 */
	public static void sendSpaceMessage(Intent intent, ArrayList<SyncFileCache> infiles, String ext, IdList idlist, UploadListener uploadListener) {
		SpaceMessage spaceMessage = getSpaceMessage(intent);
		ArrayList<Object> files = collectSendItems(intent, infiles, ext, idlist);
		UploadManager.getInstance().submit(spaceMessage, files, uploadListener);
	}

	public static void sendSpaceMessage(Intent intent, ArrayList<SyncFileCache> infiles, String ext, IdList idlist) {
		sendSpaceMessage(intent, infiles, ext, idlist, null);
	}

	/**
	 * Yields null when the Intent carries no space_message extra.
	 */
	public static SpaceMessage getSpaceMessage(Intent intent) {
		return (SpaceMessage) intent.getSerializableExtra("space_message");
	}

	/**
	 * Builds the upload list in a fixed order: the ext text if it is not blank, then every file,
	 * then the id list only if it holds at least one id. For example, ext "hi", two files and an
	 * empty id list give ["hi", file1, file2].
	 */
	public static ArrayList<Object> collectSendItems(Intent intent, ArrayList<SyncFileCache> infiles, String ext, IdList idlist) {
		ArrayList<Object> files = new ArrayList<Object>();
		if (!StringUtils.isBlank(ext)) {
			files.add(ext);
		}
		if (infiles != null && !infiles.isEmpty()) {
			for (int i = 0; i < infiles.size(); i++) {
				files.add(infiles.get(i));
			}
		}
		// @好友信息操作
		if (idlist != null && idlist.ids != null && idlist.ids.size() > 0) {
			files.add(idlist);
		}
		return files;
	}

	@Override
	public void onClick(View v) {
		// While a mobile binding is required and no mobile is bound, every button only
		// redirects to the binding screen.
		if (bindMobileRequired && !AppHelper.isMobileBound()) {
			ToastHelper.showToast(getContext(), com.teltano.loochadroid.campuscloud.R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
			AppHelper.startBindActivity();
		} else {
			// Each media choice closes the menu and cancels any text check before leaving; the
			// photo pickers use request codes 1 and 41.
			if (v.getId() == R.id.id_campus_pk_take_camera) {
				dismissMenu();
				PhotoPicker.takePhoto(fragment, (Activity) getContext(), 1);
			} else if (v.getId() == R.id.id_campus_pk_pick_photo) {
				dismissMenu();
				PhotoPicker.pickMultipleImages(fragment, (Activity) getContext(), 41);
			} else if (v.getId() == R.id.id_campus_pk_share_music) {
				dismissMenu();
				shareMusic(getContext(), fragment, dialogType);
			} else if (v.getId() == R.id.id_campus_pk_share_video) {
				dismissMenu();
				shareVideo(getContext(), fragment, bindMobileRequired, dialogType);
			} else if (v.getId() == R.id.id_campus_pk_share_voice) {
				dismissMenu();
				// Voice always opens the voice screen, even with bindMobileRequired set, and
				// passes null for each value when there is no provider.
				ChallengeMenuDialog.startVoiceSend(getContext(), fragment, null, dialogType, spaceProvider == null ? null : spaceProvider.getSpaceOwnerId(),
						spaceProvider == null ? null : spaceProvider.getSpaceType(), spaceProvider == null ? null : spaceProvider.getMessageType());
			} else if (v.getId() == R.id.id_campus_pk_share_text) {
				// Text share keeps the menu open; handleTextShare closes it only after a positive
				// check.
				handleTextShare();
			} else if (v.getId() == R.id.id_campus_pk_cacel) {
				dismissMenu();
			} else if (v.getId() == R.id.id_campus_pk_share_back) {
				dismissMenu();
				// Only type 0 opens the feature screen, with -3; other types just close the menu.
				if (dialogType == 0) {
					CampusHelper.startFeatureActivity(getContext(), -3);
				}
			}
		}
	}

	/**
	 * A tap is resolved by state. With no result and no task, it starts a check and marks it
	 * pending. With no result and a finished task, it clears the task and shows a network error so
	 * the next tap retries. A stored false shows the server's refusal text or a default limit
	 * message, and a stored true closes the menu. A tap while the task is still running does
	 * nothing.
	 */
	private void handleTextShare() {
		if (loadResult == null) { // 首次点击，还没加载
			if (loadTask == null) {
				pendingLoad = true;
				startLoad();
			} else {
				if (loadTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
					loadTask = null;
					ToastHelper.showToast(BaseApplication.getInstance(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
				}
			}
		} else {
			// The stored value comes from autoboxing, which yields the shared Boolean.TRUE/FALSE
			// instances, so this identity comparison matches a false result.
			if (loadResult == Boolean.FALSE) {
				if (StringUtils.isBlank(serverMessage)) {
					ToastHelper.showToast(getContext(), R.string.pure_text_message_limit, Toast.LENGTH_SHORT, 1);
				} else {
					ToastHelper.showToast(getContext(), serverMessage, Toast.LENGTH_SHORT, 1);
				}
			} else {
				dismissMenu();
			}
		}
	}

	/**
	 * Cancels any earlier task first so loadTask tracks only the newest check.
	 */
	private void startLoad() {
		cancelLoad();
		loadTask = new ShareLoadTask();
		loadTask.execute(2, new Void[] {});
	}

	private void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Creates the spinner dialog on first use and reuses it afterwards.
	 */
	private CustomProgressDialog getInteractingDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}

	/**
	 * Decides on a background thread whether a text share is allowed: true for status "0", false
	 * for any other status or for an earlier refusal on the same day, and null when no response
	 * arrives.
	 */
	private class ShareLoadTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getInteractingDialog().show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = null;
			Calendar calender = Calendar.getInstance();
			int day = calender.get(Calendar.DAY_OF_YEAR);
			// A refusal on the same day of year is reused without a server call: after a refusal
			// on day 120, a later check on day 120 answers false at once, while day 121 asks the
			// server again.
			if (lastMessageDay == day) {
				result = false;
			} else {
				SpaceMessageProcessor4 processor = (SpaceMessageProcessor4) SpaceMessageProcessor4.getInstance();
				CampusServerResponse response = processor.fetchCampusResponse();
				// Null rather than false, so handleTextShare reports a network error instead of a
				// refusal and a later tap can retry.
				if (response == null) {
					result = null;
				} else {
					String status = response.getStatus();
					if (String.valueOf(0).equals(status)) {
						result = true;
					} else {
						// Records the refusal in static fields shared by every menu; serverMessage
						// keeps its earlier text if the response has no wordMessage.
						lastMessageDay = day;
						if (response.wordMessage != null) {
							serverMessage = response.wordMessage.message;
						}
						result = false;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgress();
			loadResult = result;
			if (pendingLoad) {
				pendingLoad = false;
				handleTextShare();
			}
		}

	}

}
