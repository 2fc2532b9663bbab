/*
 * Shows a participant's profile header (avatar, name, gender icon, school, department, vote and
 * judge counts, tab counts) and adds editing actions: uploading photos, video or audio, editing
 * the declaration text, asking for votes, and opening a strategy page. Picker screens are started
 * from the upload dialog, and their results come back through onActivityResult3, which wraps the
 * chosen file in a SyncFileCache, builds a SpaceMessage and submits both to UploadManager. Server
 * calls run in static BaseAsyncTask subclasses that report back with toasts, and a successful
 * declaration update feeds back into beginLeftSwitch through setDeclaration. telecomUser,
 * activityId, templateType and singerId come from the superclass, and most actions do nothing
 * while telecomUser is null.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateEditorControl extends TemplateContestantControl implements DialogInterface.OnDismissListener, StringTemplateLoader.Listener {
	/**
	 * 20971520 bytes is 20 × 1024 × 1024. The same limit is passed to the camera when recording
	 * and checked against the picked file's length in onActivityResult3.
	 */
	private final long maxVideoSize = 20971520L;
	/**
	 * Rebuilt on every showUploadDialog call. Its click listener dismisses it after any option is
	 * tapped.
	 */
	protected CustomDialog uploadDialog;
	/**
	 * Built once on first use and reused. Its input field is refilled from declaration each time
	 * it is shown.
	 */
	protected CustomDialog declarationDialog;
	private EditText declarationInput;
	private View declarationEditView;
	private View getVotedView;
	private View uploadNewView;
	private View favoriteMethodView;


	/**
	 * Kept so that startVote and updateDeclaration start no second request while the previous task
	 * has not reached FINISHED.
	 */
	private VoteTask voteTask;
	private DeclarationUpdateTask declarationTask;

	/**
	 * Created lazily in showMusicPicker with this control as its dismiss listener. onDismiss and
	 * onHide read it afterwards.
	 */
	private SelectMusicDialog musicDialog;
	private CustomProgressDialog progressDialog;


	/**
	 * Local copy of the latest declaration text. It prefills the edit dialog and is refreshed by
	 * beginLeftSwitch and setDeclaration.
	 */
	private String declaration;

	// Reloads the data whenever the observed content changes
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			loadPhotos();
		}
	};

	public TemplateEditorControl(Context context) {
		super(context);
	}

	public TemplateEditorControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_learn_pa_editor;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		// These lookups run after the superclass has inflated the layout, and all four views are
		// routed to this class's onClick.
		declarationEditView = findViewById(R.id.id_top_ten_declaration_edit);
		getVotedView = findViewById(R.id.id_top_ten_edit_get_voted);
		uploadNewView = findViewById(R.id.id_top_ten_edit_upload_new);
		favoriteMethodView = findViewById(R.id.id_top_ten_edit_favorite_method);
		setOnClickListener(declarationEditView, getVotedView, uploadNewView, favoriteMethodView);

		// Registered with notifyForDescendants set to true, so changes to URIs under the photo
		// query URI also trigger loadPhotos.
		if (contentObserver != null) {
			getContext().getContentResolver().registerContentObserver(ContentUris2.campusSpacePhotoQueryUri, true,
					contentObserver);
		}
	}

	@Override
	public void onShow() {
		// The observer is unregistered before the superclass show logic runs, so content changes
		// stop reloading photos once this control is shown.
		if (contentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(contentObserver);
		}
		super.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
		// The preference is read from the "select_music_name" file under key "music_ack", with ""
		// as the fallback. Only a non-empty value makes an existing music dialog handle its
		// recorded file.
		if (musicDialog != null && !TextUtils.isEmpty(AppHelper.getStringPrefInFile(getContext(), "select_music_name", "music_ack", ""))) {
			musicDialog.onRecordFileReady();
		}
	}

	/**
	 * Fills the header and tab labels from the current telecomUser. Missing counts show as "0".
	 */
	@Override
	public void beginLeftSwitch() {
		// With no telecomUser the whole method does nothing, so existing labels keep their
		// previous text.
		if (telecomUser != null) {
			declarationText.setText(telecomUser.declaration);
			declaration = telecomUser.declaration;

			if (telecomUser.entity != null) {
				// The FriendCache built from the entity's id, name and avatar drives both the
				// avatar image and the displayed name.
				FriendCache cacheUser = new FriendCache(telecomUser.entity.getId(), telecomUser.entity.getName(), telecomUser.entity.getAvatar());
				avatarView.setCacheUser(cacheUser);
				nameText.setText(cacheUser.getDisplayName());
				CampusHelper.applyVerifyName(nameText, telecomUser.entity.getId());

			}
			if (telecomUser.entity != null && (Activity) getContext() instanceof ActCampusTemplateParticipant) {
				// Like the block above, this runs only when telecomUser.entity is present.
				if (TextUtils.equals(telecomUser.entity.getId(), LoochaSettings.getLoginUserId())) {
					((ActCampusTemplateParticipant) getContext()).getTitleBar().setTitleText(R.string.personal_home);
				} else {
					((ActCampusTemplateParticipant) getContext()).getTitleBar().setTitleText(getContext().getString(R.string.user_home, telecomUser.entity.name != null ? telecomUser.entity.name : ""));
				}
			}

			// A gender of "1" sets the boy icon and "2" sets the girl icon. Any other value leaves
			// the drawable as it was.
			if (String.valueOf(1).equals(telecomUser.gender)) {
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
			} else if (String.valueOf(2).equals(telecomUser.gender)) {
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
			}
			collegeText.setText(telecomUser.school_name);
			// A blank department name leaves the department label unchanged instead of clearing
			// it.
			if (!StringUtils.isBlank(telecomUser.depart_name)) {
				departText.setText(telecomUser.depart_name);
			}

			// 1 is passed as the fallback value for both rounds. The same pair is compared again
			// in onClick to decide whether voting may start.
			int roundValue = ValueParser.parseInt(telecomUser.round, 1);
			int activityRound = ValueParser.parseInt(telecomUser.activity_round, 1);
			updateRemindIcon(remindView, roundValue, activityRound);
			if (voteCountText != null) {
				// An empty vote_count shows "0" without touching visibility. A non-empty count
				// also makes the label visible.
				if (TextUtils.isEmpty(telecomUser.vote_count)) {
					setVoteCount("0");
				} else {
					voteCountText.setVisibility(VISIBLE);
					setVoteCount(telecomUser.vote_count);
				}
			}
			// Only a positive count shows the judge label. This method never hides it, so a label
			// shown earlier stays visible.
			int judgeCount = ValueParser.parseInt(telecomUser.judgedCount);
			if (judgeCount > 0) {
				judgeView.setVisibility(VISIBLE);
				judgeView.setText(getResources().getString(R.string.judge_support_count, judgeCount));
			}


			RadioButton uploadTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_upload);
			RadioButton commentTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_List_comment);
			RadioButton giftTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
			RadioButton fansTab = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_fans);

			// The upload count depends on templateType, so the same user can show different counts
			// under different templates.
			setTabLabel(uploadTab, R.string.learn_pa_upload_list, String.valueOf(telecomUser.getUploadCount(templateType)));

			// Each counter falls back to "0" when empty. For example, a leave_count of "" labels
			// the comment tab with "0".
			if(!TextUtils.isEmpty(telecomUser.leave_count)){
				setTabLabel(commentTab, R.string.learn_pa_comment_list, telecomUser.leave_count);
			}else{
				setTabLabel(commentTab, R.string.learn_pa_comment_list, "0");
			}

			if(!TextUtils.isEmpty(telecomUser.gift_count)){
				setTabLabel(giftTab, R.string.learn_pa_gift_list, telecomUser.gift_count);
			}else{
				setTabLabel(giftTab, R.string.learn_pa_gift_list, "0");
			}

			if(!TextUtils.isEmpty(telecomUser.follow_count)){
				setTabLabel(fansTab, R.string.learn_pa_fans_list, telecomUser.follow_count);
			}else{
				setTabLabel(fansTab, R.string.learn_pa_fans_list, "0");
			}

		}
	}

	@Override
	public void onActivityResult3(int requestCode, int resultCode, final Intent data) {
		// Any result other than RESULT_OK is dropped before data is read.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Code 45 is forwarded unchanged to the music dialog, if one has been created.
		if (requestCode == 45) {
			if (musicDialog != null) {
				musicDialog.onMusicPicked(requestCode, resultCode, data);
			}
		} else if (requestCode == 32) {
			// Code 32 matches the request code passed by the two cropped-image pickers. Only the
			// first returned path is used, with message type "210", and no progress listener is
			// passed, so this branch shows no progress and no toast.
			String path = data.getStringArrayListExtra("_result_file_list").get(0);
			List<Object> files = new ArrayList<Object>();
			files.add(SyncFileCache.fromFile(path, -1, 3));
			SpaceMessage message = getNewSpaceMessage();
			message.setMessage_type(String.valueOf(210));
			UploadManager.getInstance().submit(message, files, null);

		} else if (requestCode == 3 || requestCode == 6) {
			// Upload
			showProgressDialog();
			// Codes 3 and 6 match the video recording and gallery pickers started from the upload
			// dialog.
			ArrayList<String> files = data.getStringArrayListExtra("_result_file_list");
			ArrayList<String> thumbs = data.getStringArrayListExtra("_result_thumb_list");
			String path = null;
			String thumb = null;
			// The size checks keep empty result lists from throwing. path and thumb stay null when
			// nothing was returned, and thumb is not used further here.
			if (files.size() > 0) {
				path = files.get(0);
			}
			if (thumbs.size() > 0) {
				thumb = thumbs.get(0);
			}
			// For example, a 25,000,000-byte file exceeds 20,971,520, so the too-large toast is
			// shown and nothing is submitted.
			if (FileUtils.getFileLength(path) > maxVideoSize) {
				ToastHelper.showToast(getContext(), R.string.learn_pa_video_too_lardge, Toast.LENGTH_SHORT, 1);
				dismissProgressDialog();
			} else {
				// An empty path skips the upload but still dismisses the progress dialog.
				if (!TextUtils.isEmpty(path)) {
					SyncFileCache file = SyncFileCache.fromFile(path, -1, 5);
					List<Object> uploadfiles = new ArrayList<Object>();
					uploadfiles.add(file);
					SpaceMessage message = getNewSpaceMessage();
					message.setMessage_type(String.valueOf(212));
					uploadMessage(message, uploadfiles);
				}
				// The dialog is dismissed right after submission. uploadMessage's callback
				// dismisses it again and shows the outcome toast when the result arrives.
				dismissProgressDialog();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_top_ten_contestant_photo) {
			if (telecomUser != null) {
				SpaceMessage message = getNewSpaceMessage();
				Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
				// The photo-wall screen receives singerId, a title and a fresh space message.
				intent.putExtra("userId", singerId);
				intent.putExtra("title", getContext().getString(R.string.learn_pa_manager));
				intent.putExtra("space_message", message);
				getContext().startActivity(intent);
			}
		} else if (view.getId() == R.id.id_top_ten_edit_upload_new) {
			if (telecomUser != null) {
				showUploadDialog();
			}
		} else if (view.getId() == R.id.id_top_ten_declaration_edit) {
			showDeclarationDialog();
		} else if (view.getId() == R.id.id_top_ten_edit_get_voted) {
			if (telecomUser != null) {
				int roundValue = ValueParser.parseInt(telecomUser.round, 1);
				int activityRound = ValueParser.parseInt(telecomUser.activity_round, 1);
				// For example, a round of 1 with an activity_round of 2 shows the cannot-invite
				// toast. Equal rounds, or a higher round, start the vote.
				if (roundValue < activityRound) {
					ToastHelper.showToast(getContext(), R.string.top_ten_canot_inivite, Toast.LENGTH_SHORT, 1);
				} else {
					startVote();
				}
			}
		} else if (view.getId() == R.id.id_top_ten_edit_favorite_method) {
			if (telecomUser != null) {
				Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
				intent.putExtra("title", getContext().getString(R.string.top_ten_favorite_method));
				// For example, an activity_type of "7" gives the path
				// "/telecom/7/strategy/strategy.html". CampusActivityManager decides whether the
				// screen actually starts.
				intent.putExtra("intent_url", "/telecom/" + telecomUser.activity_type + "/strategy/strategy.html");
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		} else {
			// Any other view id, such as the superclass's own controls, falls through to the
			// superclass handler.
			super.onClick(view);
		}
	}

	protected void showUploadDialog() {
		// Clearing the field first makes the null check pass every time, so a new dialog is
		// inflated on each call.
		uploadDialog = null;
		if (uploadDialog == null) {
			LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == R.id.learn_pa_take_photo) {
						// The last argument of the two image pickers (32), the recorder (3) and
						// the gallery picker (6) is the code that onActivityResult3 branches on.
						PhotoPicker.startCameraCrop(getFragment(), (Activity) getContext(), 6, 5, 32);
					} else if (view.getId() == R.id.learn_pa_photo_gallery) {
						PhotoPicker.pickCroppedImage(getFragment(), ((Activity) getContext()), 6, 5, 32);
					} else if (view.getId() == R.id.learn_pa_record) {
						PhotoPicker.startCameraWithLimit(((Activity) getContext()), maxVideoSize, 3);
					} else if (view.getId() == R.id.learn_pa_upload_from_file) {
						PhotoPicker.pickFromGallery((Activity) getContext(), 6);
					} else if (view.getId() == R.id.template_upload_voice) {
						showMusicPicker(true);
					} else if (view.getId() == R.id.template_upload_music) {
						showMusicPicker(false);
					}
					// The dialog is dismissed after any click, including one that matched no
					// option.
					uploadDialog.dismiss();
				}
			};

			View dialogLayout = layoutInflater.inflate(R.layout.layout_campus_learn_pa_fetcg_dialog, null);
			View takePhotoView = dialogLayout.findViewById(R.id.learn_pa_take_photo);
			View devidePhotoView = dialogLayout.findViewById(R.id.learn_pa_photo_divide);
			View photoGalleryView = dialogLayout.findViewById(R.id.learn_pa_photo_gallery);

			View divide = dialogLayout.findViewById(R.id.learn_pa_divide);
			View recordView = dialogLayout.findViewById(R.id.learn_pa_record);
			View deviceVideoView = dialogLayout.findViewById(R.id.learn_pa_video_divide);
			View videoGalleryView = dialogLayout.findViewById(R.id.learn_pa_upload_from_file);

			View divide2 = dialogLayout.findViewById(R.id.learn_pa_divide2);
			View microphoneView = dialogLayout.findViewById(R.id.template_upload_voice);
			View deviceMusicView = dialogLayout.findViewById(R.id.learn_pa_music_divide);
			View musicGalleryView = dialogLayout.findViewById(R.id.template_upload_music);

			takePhotoView.setOnClickListener(onClickListener);
			photoGalleryView.setOnClickListener(onClickListener);
			recordView.setOnClickListener(onClickListener);
			videoGalleryView.setOnClickListener(onClickListener);
			microphoneView.setOnClickListener(onClickListener);
			musicGalleryView.setOnClickListener(onClickListener);
			// Each template flag only makes its group of three views visible. This code hides
			// nothing, so each group starts from whatever state the layout gives it.
			boolean isPicture = ActivityProcessor.isTemplateFlag1024(templateType);
			boolean isVideo = ActivityProcessor.isTemplateFlag4096(templateType);
			boolean isVoice = ActivityProcessor.isTemplateFlag2048(templateType);
			if (isPicture) {
				takePhotoView.setVisibility(View.VISIBLE);
				devidePhotoView.setVisibility(View.VISIBLE);
				photoGalleryView.setVisibility(View.VISIBLE);
			}
			if (isVideo) {
				recordView.setVisibility(View.VISIBLE);
				deviceVideoView.setVisibility(View.VISIBLE);
				videoGalleryView.setVisibility(View.VISIBLE);
			}
			if (isVoice) {
				microphoneView.setVisibility(View.VISIBLE);
				deviceMusicView.setVisibility(View.VISIBLE);
				musicGalleryView.setVisibility(View.VISIBLE);
			}

			// Show the dividers between the visible option groups
			if (isPicture && isVideo && isVoice) {
				divide.setVisibility(View.VISIBLE);
				divide2.setVisibility(View.VISIBLE);
			} else if (isPicture && isVideo) {
				divide.setVisibility(View.VISIBLE);
			} else if (isVideo && isVoice) {
				divide2.setVisibility(View.VISIBLE);
			} else if (isPicture && isVoice) {
				divide.setVisibility(View.VISIBLE);
			}
			uploadDialog = new CustomDialog.Builder(getContext()).setTitle(getContext().getString(R.string.learn_pa_manager))
					.setContentViewWithMargin(dialogLayout).create();
		}
		uploadDialog.show();
	}

	public void showDeclarationDialog() {
		if (declarationDialog == null) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_slogan_input, null);
			declarationInput = (EditText) view.findViewById(R.id.id_sign_up_input);
			final TextView inputLength = (TextView) view.findViewById(R.id.id_input_length);
			// Input is capped at 90 characters, and the counter tracks the current length. For
			// example, typing 12 characters shows "12/90".
			declarationInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(90) });
			declarationInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					int a = editable.length();
					inputLength.setText(String.valueOf(a) + "/90");
				}
			});
			CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
			declarationDialog = builder.setTitleRes(R.string.top_ten_update_declaration_title)
					.setPositiveButtonRes(com.teltano.loochashareutil.R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// Empty or whitespace-only text shows a toast and sends nothing.
							// Otherwise the trimmed text is passed to updateDeclaration.
							if (declarationDialog == null || declarationInput == null
									|| StringUtils.isBlank(declarationInput.getText().toString().trim())) {
								ToastHelper.showToast(BaseApplication.getInstance(),
										R.string.top_ten_update_declaration_null, Toast.LENGTH_SHORT, 1);
							} else {
								updateDeclaration(declarationInput.getText().toString().trim());
							}
						}
					}).setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null).create();
			builder.setContentViewWithMargin(view);
		}
		// Every show resets the field to the cached declaration, which drops edits made before the
		// dialog was last closed.
		if (declarationInput != null) {
			declarationInput.setText(declaration);
		}
		declarationDialog.show();
	}

	protected void showProgressDialog() {
		// Created once with style 0 and a fixed message, then reused by later calls.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(0);
			progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
		}
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void startVote() {
		// A vote starts only when there is a user and no earlier vote task is still pending or
		// running.
		if (telecomUser != null
				&& (voteTask == null || voteTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED)) {
			// The task captures activityId when it is created, so a later change to the field does
			// not affect a request already running.
			voteTask = new VoteTask(activityId);
			voteTask.execute(2, new Void[0]);
		}
	}

	public void updateDeclaration(String message) {
		// telecomUser is not checked here. setDeclaration checks it later, when it applies a
		// successful result.
		if (declarationTask == null || declarationTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			declarationTask = new DeclarationUpdateTask(this, activityId, message);
			declarationTask.execute(2, new Void[0]);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Runs on every dismissal of the music dialog, but uploads only when music was confirmed
		// and a user is loaded. The message uses type "211" and carries the file name as its
		// remark.
		if (musicDialog.getConfirmedMusic() != null && telecomUser != null) {
			SyncFileCache file = musicDialog.getConfirmedMusic();
			SpaceMessage message = getNewSpaceMessage();
			message.setMessage_type(String.valueOf(211));
			message.setRemark(file.getName());
			new MusicUploadTask(file, message, getContext()).execute(1, new Void[0]);
		}
	}

	/**
	 * 显示选择声音界面
	 */
	public void showMusicPicker(boolean defaultRecord) {
		// The dialog is created once and kept, so a later call reopens the same instance on the
		// requested tab.
		if (musicDialog == null) {
			musicDialog = new SelectMusicDialog(getContext());
			musicDialog.setDismissListener(this);
		}
		if (defaultRecord) {
			musicDialog.showRecordTab();
		} else {
			musicDialog.showUploadTab();
		}
	}

	private void setDeclaration(String declaration) {
		// Both the cached copy and telecomUser are updated before beginLeftSwitch redraws the
		// header from telecomUser.
		if (telecomUser != null) {
			this.declaration = declaration;
			telecomUser.declaration = declaration;
			beginLeftSwitch();
		}
	}

	/**
	 * Completion may arrive off the main thread, so the UI work is posted to the main looper.
	 * Result 0 means success, 650 to 654 map to specific server errors, and any other value shows
	 * a generic failure.
	 */
	private void uploadMessage(SpaceMessage message, List<Object> uploadfiles) {
		UploadManager.getInstance().submit(message, uploadfiles, new EmptyProgressListener() {
			@Override
			public void onResult(final int result) {
				AppLogger.debug("AsyncControl", "onResult ", result);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The progress dialog is dismissed before the toast for every result,
						// including unknown codes.
						dismissProgressDialog();
						switch (result) {
							case 0:
								ToastHelper.showToast(getContext(), R.string.learn_pa_upload_success,
										Toast.LENGTH_SHORT, 1);
								break;
							case 650:
								ToastHelper.showToast(getContext(), R.string.error_telecom_activity_declaration_null,
										Toast.LENGTH_SHORT, 1);
								break;
							case 651:
								ToastHelper.showToast(getContext(), R.string.error_telecom_activity_mobile,
										Toast.LENGTH_SHORT, 1);
								break;
							case 652:
								ToastHelper.showToast(getContext(), R.string.error_telecom_activity_photo_null,
										Toast.LENGTH_SHORT, 1);
								break;
							case 653:
								ToastHelper.showToast(getContext(), R.string.error_telecom_activity_music_null,
										Toast.LENGTH_SHORT, 1);
								break;
							case 654:
								ToastHelper.showToast(getContext(), R.string.error_telecom_activity_has_enrolled,
										Toast.LENGTH_SHORT, 1);
								break;
							default:
								ToastHelper.showToast(getContext(), R.string.error_telecom_upload_fail,
										Toast.LENGTH_SHORT, 1);
								break;
						}
					}
				});
			}
		});
	}

	@Override
	public void showEmptyState(boolean show, int state) {
		super.showEmptyState(show, state);
		// Both views come from the superclass's emptyView. State 1 changes only the detail text,
		// while states 2, 4 and 8 also relabel the button.
		TextView detail = (TextView) emptyView.findViewById(R.id.empty_detail);
		TextView textView = (TextView) emptyView.findViewById(R.id.id_campus_activity_to_signup);
		switch (state) {
			case 1:
				detail.setText(R.string.learn_pa_empty_upload_mine);
				break;
			case 2:
				detail.setText(R.string.learn_pa_empty_comment_mine);
				textView.setText(R.string.learn_pa_empty_btn_comment);
				break;
			case 4:
				detail.setText(R.string.learn_pa_empty_gift_mine);
				textView.setText(R.string.learn_pa_empty_btn_gift);
				break;
			case 8:
				detail.setText(R.string.learn_pa_empty_fans_mine);
				textView.setText(R.string.learn_pa_empty_btn_fans);
				break;
			default:
				break;
		}
		// The button is hidden after the switch whatever the state, so the labels set above are
		// not shown by this method.
		textView.setVisibility(View.GONE);
	}

	/**
	 * Holds the control only through a WeakReference, so a pending request does not keep the view
	 * alive. If the view is gone when the request finishes, only the toast is shown.
	 */
	private static class DeclarationUpdateTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, Integer> {
		private WeakReference<TemplateEditorControl> controlRef;
		private String activityId;
		private String declaration;

		public DeclarationUpdateTask(TemplateEditorControl control, String activityId, String message) {
			this.controlRef = new WeakReference<TemplateEditorControl>(control);
			this.activityId = activityId;
			this.declaration = message;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// A blank declaration or activity id returns -1 without contacting the server.
			if (StringUtils.isBlank(declaration) || StringUtils.isBlank(activityId)) {
				return -1;
			}
			// user_id and activity_id go in the request parameters, and the text is sent as the
			// form field "declaration" to the user-update path.
			Map<String, String> localPairs = new HashMap<>();
			localPairs.put("user_id", LoochaSettings.getLoginUserId());
			localPairs.put("activity_id", activityId);
			List<FormField> formFields = new ArrayList<FormField>();
			StringFormField nickNameField = new StringFormField();
			nickNameField.setName("declaration");
			nickNameField.setBody(declaration);
			formFields.add(nickNameField);
			try {
				ServerResponse serverResponse = TelecomProcessor.getInstance().postJson(localPairs,
						CampusApiPaths.userUpdate, null, formFields, ServerResponse.class);
				// A null response counts as failure (-1). Any non-null response counts as success
				// (0), whatever its contents.
				if (serverResponse == null) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				// A ServerResponseException passes its own code through. ConnectException and
				// ResponseCodeException map to 1, and any other exception falls through to -1.
				if (e instanceof ServerResponseException) {
					return ((ServerResponseException) e).getCode();
				} else if (e instanceof ConnectException || e instanceof ResponseCodeException) {
					return 1;
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// 0 applies the new text and shows the success toast. 1 shows the network-error toast.
			// Every other value, including server codes passed through, shows the failure toast.
			int strResId = R.string.top_ten_update_declaration_fail;
			if (integer == 0) {
				if (controlRef != null && controlRef.get() != null) {
					controlRef.get().setDeclaration(declaration);
				}
				strResId = R.string.top_ten_update_declaration_success;
			}

			if (integer == 1) {
				ToastHelper.showToast(BaseApplication.getInstance(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(), strResId, Toast.LENGTH_SHORT, 1);
			}

		}

	}

	/**
	 * Keeps no reference to the control, only the activity id, so its result can only be reported
	 * as a toast.
	 */
	private static class VoteTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, Integer> {

		private String activityId;

		public VoteTask(String activityId) {
			this.activityId = activityId;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			if (StringUtils.isBlank(activityId)) {
				return -1;
			}
			Map<String, String> localPairs = new HashMap<String, String>();
			localPairs.put("user_id", LoochaSettings.getLoginUserId());
			localPairs.put("activity_id", activityId);
			List<FormField> formFields = new ArrayList<FormField>();
			// The request sends user_id and activity_id as parameters plus an empty "desc" form
			// field to the private-message path. Errors map to return codes the same way as in
			// DeclarationUpdateTask.
			StringFormField desc = new StringFormField();
			desc.setName("desc");
			desc.setBody("");
			formFields.add(desc);
			try {
				ServerResponse serverResponse = TelecomProcessor.getInstance().postJson(localPairs,
						CampusApiPaths.userPrivateMessage, null, formFields, ServerResponse.class);
				if (serverResponse == null) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ServerResponseException) {
					return ((ServerResponseException) e).getCode();
				} else if (e instanceof ConnectException || e instanceof ResponseCodeException) {
					return 1;
				}
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// 0 selects the success text, then 660, 56 and 68 replace it with the busy, end-ticker
			// and vote-gift-finish texts. 1 still shows the network-error toast, and any other
			// code shows the failure text.
			int strResId = integer == 0 ? R.string.top_ten_campaign_vote_success : R.string.top_ten_campaign_vote_fail;
			if (integer == 660) {
				strResId = R.string.top_ten_campaign_vote_busy;
			} else if (integer == 56) {
				strResId = R.string.top_ten_end_ticker_toast;
			} else if (integer == 68) {
				strResId = R.string.top_ten_vote_gift_finish;
			}

			if (integer == 1) {
				ToastHelper.showToast(BaseApplication.getInstance(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(), strResId, Toast.LENGTH_SHORT, 1);
			}

		}

	}

	/**
	 * Prepares the picked audio file in the background, then submits it on the main thread with
	 * its own progress dialog and a success toast.
	 */
	private static class MusicUploadTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, Boolean> {
		private SyncFileCache music;
		private SpaceMessage message;
		private Context context;
		private CustomProgressDialog progressDialog;

		private MusicUploadTask(SyncFileCache music, SpaceMessage message, Context context) {
			this.music = music;
			this.message = message;
			this.context = context;
			// The field is still null at this point, so every task creates its own dialog with an
			// empty message.
			if (progressDialog == null) {
				progressDialog = new CustomProgressDialog(context);
				progressDialog.setMessage("");
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			if (music != null) {
				if (music.getType() != 6) {
					File musicFile = new File(music.localUri);
					// The copy goes next to the original under the display name. For example, a
					// localUri of "/a/b/rec.tmp" named "song.mp3" is copied to "/a/b/song.mp3" and
					// wrapped again with 4 as the last argument.
					File newFile = new File(musicFile.getParent() + "/" + music.getName());
					// Copy the file under its display name when the two differ
					if (!musicFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
						try {
							FileUtils.copyFile(musicFile, newFile);
						} catch (IOException e) {
							e.printStackTrace();
							// A failed copy returns null, which onPostExecute treats as "do
							// nothing", so no upload is attempted.
							return null;
						}
						music = SyncFileCache.fromFile(newFile.getAbsolutePath(), -1, 4);
					}
				} else {
					// For type 6 nothing is copied, and the existing entry's type is changed in
					// place to "4".
					music.syncFile.type = String.valueOf(4);
				}
				return true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// Only an explicit TRUE shows progress and submits. A null result from a missing file
			// or a failed copy is dropped silently.
			if (Boolean.TRUE.equals(aBoolean)) {
				if (progressDialog == null) {
					progressDialog = new CustomProgressDialog(context);
					progressDialog.setMessage("");
				}
				progressDialog.show();

				uploadMusic();
			}
		}

		private void uploadMusic() {
			List<Object> uploadFiles = new ArrayList<>();
			uploadFiles.add(music);
			UploadManager.getInstance().submit(message, uploadFiles, new EmptyProgressListener() {
				@Override
				public void onResult(final int result) {
					// The dismissal is posted to the main looper on every result. Only result 0
					// also posts the success toast, so failures end without a message.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
					if (result == 0) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(BaseApplication.getInstance(),
										R.string.top_ten_update_music_success, Toast.LENGTH_SHORT, 1);
							}
						});
					}
				}
			});
		}

	}

}
