/*
 * Drives the editor screen a contestant sees for their own entry in a ranking activity: it binds
 * the loaded contestant to the header and tab labels, and handles taps on the edit controls.
 * Declaration edits, vote requests and music uploads each run as a background task that posts to
 * the server and then shows a toast with the outcome. The music flow runs in a set order: the
 * picker dialog opens, its dismissal triggers onDismiss, then MusicUploadTask prepares the file
 * and hands it to UploadManager. A content observer reloads the data whenever campus space photos
 * change, and it is registered in inflateContent and unregistered in onDestroy.
 */
package com.teltano.loochadroid.ui.controls;

import com.teltano.loochadroid.utils.StringUtil;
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
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.SelectMusicDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the contestant state telecomUser, userId, activityId and the header views from the
 * superclass; most actions do nothing until telecomUser has been loaded.
 */
public class TopTenEditorControl extends TopTenContestantControl implements DialogInterface.OnDismissListener, StringTemplateLoader.Listener {

    private View declarationEditView;
    private View getVotedView;
    private View uploadNewView;
    private View favoriteMethodView;
    protected CustomDialog declarationDialog;
    /**
     * At most one VoteTask and one DeclarationTask run at a time; a new one starts only when the
     * field is null or the previous task has finished.
     */
    private VoteTask voteTask;
    private DeclarationTask declarationTask;

    /**
     * Created the first time it is needed and kept for reuse, so onActivityResult3 and onDismiss
     * both talk to the same picker instance.
     */
    private SelectMusicDialog musicDialog;
    /**
     * Handler() binds to the looper of the thread that constructs the control, so onChange runs
     * there and can restart the inherited load task directly.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startLoadTask();
        }
    };

    public TopTenEditorControl(Context context) {
        super(context);
    }

    public TopTenEditorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_learn_pa_editor;
    }

    /**
     * super.inflateContent must run first because it inflates the layout that the findViewById
     * calls below search.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        declarationEditView = findViewById(R.id.id_top_ten_declaration_edit);
        getVotedView = findViewById(R.id.id_top_ten_edit_get_voted);
        uploadNewView = findViewById(R.id.id_top_ten_edit_upload_new);
        favoriteMethodView = findViewById(R.id.id_top_ten_edit_favorite_method);
        setOnClickListener(declarationEditView, getVotedView, uploadNewView, favoriteMethodView);
        if (contentObserver != null) {
            // Registered with notifyForDescendants true, so changes under any child URI also
            // trigger a reload; the matching unregister is in onDestroy.
            getContext().getContentResolver().registerContentObserver(ContentUris2.campusSpacePhotoQueryUri, true, contentObserver);
        }
    }

    /**
     * Unregisters before the superclass tears down, so no late change notification can start a
     * load on a destroyed control.
     */
    @Override
    public void onDestroy() {
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onDestroy();
    }

    /**
     * Copies every field of telecomUser into the header views and tab labels; nothing happens
     * while telecomUser is null, and setDeclaration calls this again after a local edit.
     */
    @Override
    public void bindUser() {
        if (telecomUser != null) {
            declarationView.setText(telecomUser.declaration);
            if (telecomUser.entity != null) {
                CacheUser user = new CacheUser(telecomUser.entity.getId(), telecomUser.entity.getName(), telecomUser.entity.getAvatar());
                avatarView.setCacheUser(user);
                nameView.setText(user.getDisplayName());
                CampusHelper.applyVerifyName(nameView, telecomUser.entity.getId());
            }
            // Gender is compared as a string, so "1" shows the blue boy icon, "2" the red girl
            // icon, and any other value leaves the drawable unchanged.
            if (String.valueOf(1).equals(telecomUser.gender)) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
            } else if (String.valueOf(2).equals(telecomUser.gender)) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
            }
            collegeView.setText(telecomUser.school_name);
            if (!StringUtils.isBlank(telecomUser.depart_name)) {
                departView.setText(telecomUser.depart_name);
            }
            // Unparseable or missing rounds default to 1, so a user with a round of 1 and an
            // activity round of 3 is treated as behind the current round.
            int myRound = ValueParser.parseInt(telecomUser.round, 1);
            int currentRound = ValueParser.parseInt(telecomUser.activity_round, 1);
            applyRoundStatus(remindView, myRound, currentRound);
            // The count view is only ever made visible here and never hidden; with an empty
            // vote_count it keeps its visibility and shows "0".
            if (voteCountView != null) {
                String votedNum = "0";
                if (!TextUtils.isEmpty(telecomUser.vote_count)) {
                    voteCountView.setVisibility(View.VISIBLE);
                    votedNum = telecomUser.vote_count;
                }
                setVoteCount(votedNum);
            }

            RadioButton uploadBtn = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_upload);
            RadioButton commentBtn = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_List_comment);
            RadioButton giftBtn = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_gift);
            RadioButton friendBtn = (RadioButton) tabGroup.findViewById(R.id.id_top_ten_tab_list_fans);

            // Each tab label gets a count; empty server counts fall back to "0" so a label never
            // shows a blank number.
            TemplateContestantControl.setTabLabel(uploadBtn,
                    R.string.learn_pa_upload_list, String.valueOf(telecomUser.getUploadCount(template)));
            if (!TextUtils.isEmpty(telecomUser.leave_count)) {
                TemplateContestantControl.setTabLabel(commentBtn,
                        R.string.learn_pa_comment_list, telecomUser.leave_count);
            } else {
                TemplateContestantControl.setTabLabel(commentBtn,
                        R.string.learn_pa_comment_list, "0");
            }
            if (!TextUtils.isEmpty(telecomUser.gift_count)) {
                TemplateContestantControl.setTabLabel(giftBtn,
                        R.string.learn_pa_gift_list, telecomUser.gift_count);
            } else {
                TemplateContestantControl.setTabLabel(giftBtn, R.string.learn_pa_gift_list, "0");
            }
            if (!TextUtils.isEmpty(telecomUser.follow_count)) {
                TemplateContestantControl.setTabLabel(friendBtn,
                        R.string.learn_pa_fans_list, telecomUser.follow_count);
            } else {
                TemplateContestantControl.setTabLabel(friendBtn, R.string.learn_pa_fans_list, "0");
            }
        }
    }

    /**
     * Results are forwarded only after the music picker has been created; before that, activity
     * results are ignored here.
     */
    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        if (musicDialog != null) {
            musicDialog.onMusicPicked(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches on the tapped view id; ids not matched here fall through to the superclass
     * handler.
     */
    @Override
    public void onClick(View view) {
        // Opens the photo wall editor with a fresh space message from getNewSpaceMessage, passing
        // the owner's userId.
        if (view.getId() == R.id.id_top_ten_contestant_photo) {
            if (telecomUser != null) {
                SpaceMessage message = getNewSpaceMessage();
                Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
                intent.putExtra("userId", userId);
                intent.putExtra("space_message", message);
                getContext().startActivity(intent);
            }
        } else if (view.getId() == R.id.id_top_ten_declaration_edit) {
            openLeaveMessage();
        } else if (view.getId() == R.id.id_top_ten_edit_get_voted) {
            // Nothing happens until telecomUser is loaded, as in the other branches.
            if (telecomUser == null) {
                return;
            }
            int myRound = ValueParser.parseInt(telecomUser.round, 1);
            int currentRound = ValueParser.parseInt(telecomUser.activity_round, 1);
            if (myRound < currentRound) {
                ToastHelper.showToast(getContext(), R.string.top_ten_canot_inivite, Toast.LENGTH_SHORT);
            } else {
                startVote();
            }
        } else if (view.getId() == R.id.id_top_ten_edit_upload_new) {
            // The upload-new button opens the music picker; the upload itself starts later from
            // onDismiss.
            hideProgress();
        } else if (view.getId() == R.id.id_top_ten_contestant_photo) {
            if (telecomUser != null) {
                SpaceMessage message = getPhotoSpaceMessage();
                Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
                intent.putExtra("userId", userId);
                intent.putExtra("title", getContext().getString(R.string.learn_pa_manager));
                intent.putExtra("space_message", message);
                getContext().startActivity(intent);
            }
        } else if (view.getId() == R.id.id_top_ten_edit_favorite_method) {
            // The strategy page path is built from the activity type, e.g. activity_type "abc"
            // gives "/telecom/abc/strategy/strategy.html", and CampusActivityManager decides
            // whether to start it.
            if (telecomUser != null) {
                Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
                intent.putExtra("title", getContext().getString(R.string.top_ten_favorite_method));
                intent.putExtra("intent_url", "/telecom/" + telecomUser.activity_type + "/strategy/strategy.html");
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Dereferences telecomUser, so callers must check it for null first; the message uses space
     * type "0", is owned by the activity type and starts with empty content.
     */
    protected SpaceMessage getPhotoSpaceMessage() {
        SpaceMessage message = new SpaceMessage();
        message.setSpace_type(String.valueOf(0));
        message.setOwner(telecomUser.activity_type);
        message.setActivityId(activityId);
        message.setContent(new Content());
        return message;
    }

    /**
     * Round id 0 loads invite page 2 and every other round id loads page 1, both keyed by the
     * contestant's activity type.
     */
    @Override
    protected void startInvite(int roundId) {
        if (telecomUser == null)
            return;
        if (roundId == 0) {
            inviteSender.loadPage(telecomUser.activity_type, 2);
        } else {
            inviteSender.loadPage(telecomUser.activity_type, 1);
        }
    }

    /**
     * Registers this control as the dismiss listener, so every dismissal of the picker ends up in
     * onDismiss.
     */
    public void hideProgress() {
        if (musicDialog == null) {
            musicDialog = new SelectMusicDialog(getContext());
            musicDialog.setDismissListener(this);
        }
        musicDialog.show();
    }

    /**
     * Changes only the local copy after the server has accepted it, then rebinds so the header
     * shows the new text; does nothing if the user is not loaded.
     */
    private void setDeclaration(String declaration) {
        if (telecomUser != null) {
            telecomUser.declaration = declaration;
            bindUser();
        }
    }

    /**
     * The dialog and its EditText are built once and reused, so text typed earlier is still there
     * when the dialog is opened again.
     */
    public void openLeaveMessage() {
        if (declarationDialog == null) {
            View inviteView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_slogan_input, null);
            final EditText text = (EditText) inviteView.findViewById(R.id.id_sign_up_input);
            final TextView lengthView = (TextView) inviteView.findViewById(R.id.id_input_length);
            // Input is capped at 90 characters, and the watcher keeps the counter in step, e.g. 12
            // characters show "12/90".
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    lengthView.setText(String.valueOf(length) + "/" + String.valueOf(90));
                }
            });
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            declarationDialog = builder.setTitle(R.string.top_ten_update_declaration_title)
                    .setPositiveButton(com.teltano.loochashareutil.R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Whitespace-only input is rejected with a toast; otherwise the
                            // trimmed text goes to showInviteDialog, which starts the server
                            // update.
                            if (declarationDialog != null && text != null && !StringUtils.isBlank(text.getText().toString().trim())) {
                                showInviteDialog(text.getText().toString().trim());
                            } else {
                                ToastHelper.showToast(BaseApplication.getInstance(), R.string.top_ten_update_declaration_null, Toast.LENGTH_SHORT);
                            }
                        }
                    })
                    .setNegativeButton(com.teltano.loochashareutil.R.string.cancel, null).create();
            builder.setContentView2(inviteView);

        }
        declarationDialog.show();
    }

    /**
     * Ignored while telecomUser is null or a previous vote request is still running, so repeated
     * taps send only one request.
     */
    public void startVote() {
        if (telecomUser != null && (voteTask == null || voteTask.getStatus() == BaseAsyncTask.Status.FINISHED)) {
            voteTask = new VoteTask(activityId);
            voteTask.execute(2, new Void[0]);
        }
    }

    /**
     * Starts the declaration update rather than showing a dialog; a second call while an update is
     * running is dropped.
     */
    public void showInviteDialog(String declaration) {
        if (declarationTask == null || declarationTask.getStatus() == BaseAsyncTask.Status.FINISHED) {
            declarationTask = new DeclarationTask(this, activityId, declaration);
            declarationTask.execute(2, new Void[0]);

        }
    }

    /**
     * Holds the control only through a WeakReference, so a pending request does not keep a
     * destroyed screen in memory. The result code is 0 for success, 1 for connection or network
     * errors, the server's own code for ServerResponseException, and -1 for anything else.
     */
    private static class DeclarationTask extends BaseAsyncTask<Void, Void, Integer> {
        private WeakReference<TopTenEditorControl> controlRef;
        private String activityId;
        private String declaration;

        public DeclarationTask(TopTenEditorControl editorControl, String activityId, String declaration) {
            this.controlRef = new WeakReference<TopTenEditorControl>(editorControl);
            this.activityId = activityId;
            this.declaration = declaration;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer success = -1;
            // A blank declaration or activity id skips the request and yields -1, which shows the
            // failure toast.
            if (!StringUtils.isBlank(declaration) && !StringUtils.isBlank(activityId)) {
                Map<String, String> urlParams = new HashMap<String, String>();
                urlParams.put("user_id", LoochaSettings.getLoginUserId());
                urlParams.put("activity_id", activityId);
                List<FormField> bodyParams = new ArrayList<FormField>();
                FormField param = new StringFormField();
                param.setName("declaration");
                param.setBody(declaration);
                bodyParams.add(param);
                try {
                    // The user id and activity id go as URL parameters and the declaration as a
                    // form field; a null response counts as failure (-1).
                    ServerResponse serverResponse = TelecomProcessor.getInstance().postJson(urlParams, CampusApiPaths.userUpdate, null, bodyParams, ServerResponse.class);
                    return serverResponse != null ? 0 : success;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof ServerResponseException) {
                        return ((ServerResponseException) e).getCode();
                    } else if (e instanceof ConnectException || e instanceof NetworkException) {
                        return 1;
                    }
                }
            }
            return success;
        }

        /**
         * A result of 0 always shows the success toast; the view is updated only if the control
         * still exists, so nothing is written to a collected screen.
         */
        @Override
        protected void onPostExecute(Integer success) {
            int showId = R.string.top_ten_update_declaration_fail;
            if (success == 0) {
                if (controlRef != null && controlRef.get() != null) {
                    controlRef.get().setDeclaration(declaration);
                    showId = R.string.top_ten_update_declaration_success;
                }else {
                    showId = R.string.top_ten_update_declaration_success;
                }
            } else if (success == 1) {
                showId = com.teltano.loochadroid.photoedit.R.string.network_error_try_later;
            }
            ToastHelper.showToast(BaseApplication.getInstance(), showId, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Keeps no reference to the control, because its result is only reported as a toast.
     */
    private static class VoteTask extends BaseAsyncTask<Void, Void, Integer> {
        private String activityId;

        public VoteTask(String activityId) {
            this.activityId = activityId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer success = -1;
            // Without an activity id no request is made, and -1 produces the generic failure
            // toast.
            if (StringUtils.isBlank(activityId)) {
                return success;
            }
            Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("user_id", LoochaSettings.getLoginUserId());
            urlParams.put("activity_id", activityId);
            List<FormField> bodyParams = new ArrayList<FormField>();
            FormField param = new StringFormField();
            // The request carries a single "desc" form field with an empty body.
            param.setName("desc");
            param.setBody("");
            bodyParams.add(param);
            try {
                ServerResponse serverResponse = TelecomProcessor.getInstance().postJson(urlParams, CampusApiPaths.userPrivateMessage, null, bodyParams, ServerResponse.class);
                return serverResponse != null ? 0 : success;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    return ((ServerResponseException) e).getCode();
                } else if (e instanceof ConnectException || e instanceof NetworkException) {
                    success = 1;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Integer success) {
            // 0 maps to success and any other code to the generic failure, except 660, 1, 56 and
            // 68, which each map to their own message.
            int showId = success == 0 ? R.string.top_ten_campaign_vote_success : R.string.top_ten_campaign_vote_fail;
            if (success == 660) {
                showId = R.string.top_ten_campaign_vote_busy;
            } else if (success == 1) {
                showId = com.teltano.loochadroid.photoedit.R.string.network_error_try_later;
            } else if (success == 56) {
                showId = R.string.top_ten_end_ticker_toast;
            } else if (success == 68) {
                showId = R.string.top_ten_vote_gift_finish;
            }
            ToastHelper.showToast(BaseApplication.getInstance(), showId, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on every dismissal, including cancel, so it uploads only when the picker holds a
     * confirmed track and the user is loaded. The message reuses getNewSpaceMessage with message
     * type "201" and the track name as its remark.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (musicDialog.getConfirmedMusic() != null && telecomUser != null) {
            SyncFileCache music = musicDialog.getConfirmedMusic();
            SpaceMessage message = getNewSpaceMessage();
            message.setMessage_type(String.valueOf(201));
            message.setRemark(music.getName());
            MusicUploadTask task = new MusicUploadTask(music, message);
            task.execute(1, new Void[0]);
        }
    }

    /**
     * Positions 1, 2, 4 and 8 select the owner's empty text for the upload, comment, gift and fans
     * tabs; other positions keep the superclass text. The sign-up button is hidden in every case.
     */
    @Override
    public void showEmptyView(boolean show, int position) {
        super.showEmptyView(show, position);
        TextView detailView = (TextView) emptyView.findViewById(R.id.empty_detail);
        switch (position) {
            case 1:
                detailView.setText(R.string.learn_pa_empty_upload_mine);
                break;
            case 2:
                detailView.setText(R.string.learn_pa_empty_comment_mine);
                break;
            case 4:
                detailView.setText(R.string.learn_pa_empty_gift_mine);
                break;
            case 8:
                detailView.setText(R.string.learn_pa_empty_fans_mine);
                break;
            default:
                break;
        }
        TextView signUpButtom = (TextView) emptyView.findViewById(R.id.id_campus_activity_to_signup);
        signUpButtom.setVisibility(View.GONE);

    }

    /**
     * Prepares the picked file off the main thread, then submits it from onPostExecute; a null
     * result skips the upload.
     */
    private static class MusicUploadTask extends BaseAsyncTask<Void, Void, Boolean> {
        private SyncFileCache music;
        private SpaceMessage message;

        private MusicUploadTask(SyncFileCache music, SpaceMessage message) {
            this.music = music;
            this.message = message;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (music != null) {
                // Tracks whose type is not 6 are copied to a file named after the track and
                // rebuilt as type 4 from that copy; type 6 tracks keep their file and only have
                // their sync type set to "4".
                if (music.getType() != 6) {
                    // Copy the local file so that its file name matches the music's name
                    File oldFile = new File(music.localUri);
                    File newFile = new File(oldFile.getParent() + "/" + music.getName());
                    // When the file already has the target name, no copy is made and the original
                    // cache entry is uploaded unchanged.
                    if (!oldFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                        try {
                            FileUtils.copyFile(oldFile, newFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy returns null, which onPostExecute treats as "do not
                            // upload".
                            return null;
                        }
                        music = SyncFileCache.fromFile(newFile.getAbsolutePath(), -1L, 4);
                    }
                } else {
                    music.syncFile.type = String.valueOf(4);
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Boolean.TRUE.equals handles the null result safely, so only an explicit true starts
            // the upload.
            if (Boolean.TRUE.equals(aBoolean)) {
                uploadMusic();
            }
        }

        /**
         * Submits the message with a one-element attachment list. Posting to the main looper makes
         * the success toast run on the UI thread whatever thread delivers the result, and only
         * result 0 shows a toast.
         */
        private void uploadMusic() {
            List<Object> list = new ArrayList<Object>();
            list.add(music);
            UploadManager.getInstance().submit(message, list, new EmptyProgressListener() {
                @Override
                public void onResult(int result) {
                    if (result == 0) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(BaseApplication.getInstance(), R.string.top_ten_update_music_success, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            });
        }
    }
}
