/*
 * Shows the comments on a funny test, reusing the photo comment list under a header built from the
 * test's data. setTestData must run before attachActivity. getHeadView reads testContent and
 * testResult only when it first builds the header, and later calls return the cached view. The
 * header shows the title and then the answer. When a real answer is present, a ConclusionTask
 * submits testId and testResult in the background and replaces the header text with the title
 * followed by the conclusion's message lines.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.provider.processor.FunnyTestProcessor;
import com.teltano.loochadroid.ui.adapter.CommentListAdapter;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * The comments on a funny test, under a header with the test's cover and title and, after the
 * user has taken it, the user's result: the answer that the test's page reports is sent for its
 * conclusion (FunnyTestProcessor.submitAnswer), which then shows in place of the answer.
 */
public class FunnyTestCommentControl extends PhotoCommentControl {
    /** The result marker that the main test list sends when it opens the comments directly. */
    private static final String FROM_MAIN = "fromMain";
    /**
     * Built once in getHeadView; later changes to the test data do not redraw it.
     */
    private View headView;
    private TestContent testContent;
    private String testResult;
    /**
     * Read by ConclusionTask in the background together with testResult, so both must be set
     * before the header is first built.
     */
    private String testId;

    public FunnyTestCommentControl(Context context) {
        super(context);
    }

    public FunnyTestCommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The test's space message holds the comments; set before attachActivity.
     */
    public void setTestData(String messageId, String testId, TestContent testContent, String testResult, String ownerId) {
        this.testContent = testContent;
        this.testResult = testResult;
        this.testId = testId;
        setSpaceMessageId(messageId);
        setSpaceOwnerId(ownerId);
        // A test is a message of space type 7, whose comments (a reply from a comment's row) go
        // to test/space (SpaceMessageHandler); the owner is the test's publisher.
        setSpaceType(String.valueOf(7));
        ((CommentListAdapter) getLoadContentAdapter()).setTopicOwnerId(ownerId);
    }

    /**
     * Builds the content for the activity that shows this control.
     */
    public void attachActivity(Activity activity) {
        inflateContent(activity);
    }

    @Override
    public View getHeadView() {
        if (headView == null) {
            // Inflated without a parent, because the list attaches it as its header.
            headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_funny_test_result_head, null);
            TextView contentView = (TextView) headView.findViewById(R.id.id_funny_test_message_content);
            LoadableImageView imageView = (LoadableImageView) headView.findViewById(R.id.id_funny_test_image_content);
            // The title and the answer are joined by a newline. Title "T" and answer "R" give
            // "T\nR"; a blank title gives just "R".
            StringBuilder text = new StringBuilder();
            if (testContent != null) {
                if (!StringUtils.isBlank(testContent.title)) {
                    text.append(testContent.title);
                }
                if (!StringUtils.isBlank(testContent.cover)) {
                    imageView.loadImage(testContent.cover);
                }
            }
            // The fromMain marker is a flag rather than an answer, so it is neither shown nor
            // submitted.
            if (!StringUtils.isBlank(testResult) && !FROM_MAIN.equals(testResult)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(testResult);
            }
            contentView.setText(text);
            // This is the same condition as above, so a conclusion is requested only when an
            // answer was shown.
            if (!StringUtils.isBlank(testResult) && !FROM_MAIN.equals(testResult)) {
                // This runs only on the first build, since later calls return the cached header
                // without starting a new task.
                new ConclusionTask(contentView, testContent == null ? null : testContent.title).execute(2, new Void[0]);
            }
        }
        return headView;
    }

    /** Sends the answer for the test's conclusion and shows it under the title. */
    private class ConclusionTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, SpaceMessage> {
        /**
         * Held so the result is written into the header view that asked for it.
         */
        private final TextView contentView;
        private final String title;

        ConclusionTask(TextView contentView, String title) {
            this.contentView = contentView;
            this.title = title;
        }

        @Override
        protected SpaceMessage doInBackground(Void... params) {
            // Runs off the main thread and reads the outer control's testId and testResult when it
            // runs.
            return FunnyTestProcessor.getInstance().submitAnswer(testId, testResult);
        }

        @Override
        protected void onPostExecute(SpaceMessage conclusion) {
            if (conclusion == null || conclusion.getContent() == null) {
                // With no conclusion, the header keeps the title and the raw answer set earlier.
                return;
            }
            // The text is rebuilt from the title alone, dropping the raw answer. Title "T" with
            // messages "A", "" and "B" gives "T\nA\nB": blank messages are skipped, and with a
            // blank title the first line has no leading newline.
            StringBuilder text = new StringBuilder(StringUtils.isBlank(title) ? "" : title);
            for (MContent item : conclusion.getContent().content) {
                if (!StringUtils.isBlank(item.getMessage())) {
                    text.append(text.length() > 0 ? "\n" : "").append(item.getMessage());
                }
            }
            contentView.setText(text);
        }
    }
}
