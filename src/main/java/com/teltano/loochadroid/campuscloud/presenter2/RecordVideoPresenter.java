/*
 * Publishes a recorded video through the PublishPresenter flow and cleans up the local recording.
 * onFirstStart takes the video and thumbnail paths from the launching intent. The overrides
 * require at least one attachment, supply the failure text, and build the message with an empty
 * Content plus one extra MContent. Both local files are deleted when onResult receives 0 and again
 * in onDestroy. openRecorder launches the recorder and finishes this screen.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRecordVideo;
import com.teltano.loochadroid.campuscloud.constellation.ActionType;
import com.teltano.loochadroid.campuscloud.presenter.SimpleRefreshView;
import com.teltano.loochadroid.campuscloud.view.EmptyChildView;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppHelper;

import java.io.File;
import java.util.List;

public class RecordVideoPresenter extends PublishPresenter<EmptyChildView> implements SimpleRefreshView<EmptyChildView> {

    /**
     * Both paths stay null if there is no intent or the extras are missing. Every deletion step
     * skips a null or empty path.
     */
    private String filePath;
    private String thumbPath;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("file_path");
            thumbPath = intent.getStringExtra("thumb");
        }
    }

    @Override
    protected boolean checkInput(String titleText, String text, ActionType actionType) {
        // The title and text are not checked; only the attachments count. A null or empty
        // attachment list shows a toast and blocks publishing.
        if (actionType.attachments != null && actionType.attachments.size() > 0)
            return true;
        else {
            AppHelper.showToastWithType(getContext().getString(R.string.no_video_recorded), 0, 1);
            return false;
        }
    }

    @Override
    protected String getFailedText() {
        return BaseApplication.getInstance().getString(R.string.video_upload_fail);
    }

    @Override
    public void onResult(int requestCode) {
        // The base handling runs first, then the local files are removed for request code 0.
        super.onResult(requestCode);
        if (requestCode == 0) {
            // result 0: remove the recorded video and its thumbnail
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (!TextUtils.isEmpty(thumbPath)) {
                File file = new File(thumbPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even after onResult has already deleted the files; the exists checks make it do
        // nothing for files that are already gone.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(thumbPath)) {
            File file = new File(thumbPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    @Override
    protected SpaceMessage buildMessage(ActionType actionType) {
        SpaceMessage message = super.buildMessage(actionType);
        // Replaces any content set by the base message with a fresh, empty Content.
        message.setContent(new Content());
        return message;
    }

    @Override
    protected List<Object> buildContents(String titleText, String content, ActionType actionType) {
        // The MContent is appended to the list from super, so that list must allow add.
        List<Object> objects = super.buildContents(titleText, content, actionType);
        MContent mContent = new MContent();
        mContent.setType(String.valueOf(61));
        objects.add(mContent);
        return objects;
    }

    @Override
    public void openRecorder() {
        Intent intent = new Intent(getContext(), ActRecordVideo.class);
        CampusActivityManager.startIfAllowed(getContext(), intent);
        // This screen finishes right after the recorder is launched.
        getContext().finish();
    }

}
