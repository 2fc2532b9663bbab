/*
 * Publishes a space message. onFirstStart reads the space and message type, owner, message id,
 * waiting flag and result code from the Intent. submit checks the network and the input, builds a
 * SpaceMessage and an ordered content list, and hands both to UploadManager with this presenter as
 * listener. Without waiting, the screen toasts and closes at once. With waiting, it counts
 * attachments and shows a progress or message dialog until onResult, posted through handler,
 * reports success (then a result, finish and waterfall refresh broadcast) or failure. publishing
 * blocks a second submit until onResult or onDestroy clears it.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.ActionType;
import com.teltano.loochadroid.campuscloud.presenter.ActionPresenter;
import com.teltano.loochadroid.campuscloud.view.EmptyView;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;
import java.util.List;

public class PublishPresenter<V extends EmptyView> extends LoaderPresenter<V> implements ActionPresenter<V>, UploadListener {

    protected String spaceType;
    protected String messageType;
    protected String ownerId;
    protected String messageId;
    private static final String TAG = PublishPresenter.class.getSimpleName();
    /**
     * Chooses between closing the screen right after submitting (false) and keeping it open with a
     * dialog until the upload result arrives (true).
     */
    protected boolean needWaiting = false;
    /**
     * True from a successful submit until onResult or onDestroy; while set, submit ignores further
     * calls.
     */
    protected boolean publishing = false;
    /**
     * Bound to the looper of the thread that creates the presenter; onResult posts all its UI work
     * here.
     */
    protected Handler handler = new Handler();
    /**
     * Attachment total for the current submit, which picks the dialog type and progress text;
     * onResult resets it.
     */
    protected int attachCount = 0;
    /**
     * Passed to setResult after a successful waited upload; -1 when the Intent gives none.
     */
    private int resultCode = -1;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent it = getContext().getIntent();
        if (it != null) {
            spaceType = it.getStringExtra("space_type");
            messageType = it.getStringExtra("message_type");
            ownerId = it.getStringExtra("owner_id");
            messageId = it.getStringExtra("message_id");
            needWaiting = it.getBooleanExtra("need_waiting", false);
            resultCode = it.getIntExtra("result_code", -1);
        }
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        // Writes the current fields into the bundle under the same keys the Intent uses;
        // resultCode is not written.
        super.onRestoreState(bundle);
        if (spaceType != null) {
            bundle.putString("space_type", spaceType);
        }
        if (messageType != null) {
            bundle.putString("message_type", messageType);
        }
        if (ownerId != null) {
            bundle.putString("owner_id", ownerId);
        }
        if (messageId != null) {
            bundle.putString("message_id", messageId);
        }
        bundle.putBoolean("need_waiting", needWaiting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        publishing = false;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public void submit(String type, String value, ActionType actiontype) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            AppHelper.showToast(getContext().getString(R.string.network_unavailable_cannot_write));
        } else if (!publishing && checkInput(type, value, actiontype)) {
            publishing = true;
            SpaceMessage message = buildMessage(actiontype);
            List<Object> contents = buildContents(type, value, actiontype);
            // The upload is handed over before the screen closes, so the non-waiting path finishes
            // only after the submit call returns.
            UploadManager.getInstance().submit(message, contents, this, needWaiting);
            if (!needWaiting) {
                AppHelper.showToastWithType(getContext().getString(R.string.publishing), Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else {
                // Example: 2 attachments plus 1 media attachment give attachCount 3, so a progress
                // dialog opens rather than a plain message.
                if (actiontype.attachments != null) {
                    attachCount += actiontype.attachments.size();
                }
                if (actiontype.extraAttachments != null) {
                    attachCount += actiontype.extraAttachments.size();
                }
                if (actiontype.mediaAttachments != null) {
                    attachCount += actiontype.mediaAttachments.size();
                }
                if (actiontype.otherAttachments != null) {
                    attachCount += actiontype.otherAttachments.size();
                }
                String text = getProgressText();
                if (attachCount > 0) {
                    showProgress(text, 1, true);
                } else {
                    showMessage(text, true);
                }
            }
        }
    }

    @Override
    protected void onProgressCancel() {
        ToastHelper.showToast(getContext(), R.string.sending_in_background, Toast.LENGTH_SHORT);
        getContext().finish();
    }

    protected String getProgressText() {
        String text = getContext().getString(R.string.publishing);
        // The publishing text is used only when there are no attachments; otherwise the attachment
        // upload text is returned.
        return attachCount > 0 ? getContext().getString(R.string.uploading_attach_number) : text;
    }

    @Override
    public void onSuccess(int percentage) {
    }

    @Override
    public void onResult(final int result) {
        AppLogger.debug(TAG, new Object[]{"onUploadComplete: ", result});
        // Both fields are reset before the needWaiting check, so a later submit is accepted in
        // either mode.
        publishing = false;
        attachCount = 0;
        if (!needWaiting) {
            return;
        }
        // 0 means success; -1 shows a network error toast and any other value shows getFailedText.
        switch (result) {
            case 0:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug(TAG, new Object[]{"onUploadComplete success "});
                        // The dialog is pushed to 100 and switched to the success text before
                        // closing.
                        setProgress(100);
                        setProgressMessageRes(R.string.publish_ok);
                        // The 500 ms delay keeps the success message visible before the dialog
                        // closes, the result is set and the broadcast is sent.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                getContext().setResult(resultCode);
                                getContext().finish();
                                //send broadcast
                                Intent wIntent = new Intent(BroadcastActions.waterfallNotifyAction);
                                wIntent.putExtra("force_refresh_waterfall", true);
                                BaseApplication.getInstance().sendBroadcast(wIntent);
                            }
                        }, 500);
                    }
                });

                break;
            default:
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AppLogger.debug(TAG, new Object[]{"onUploadComplete failed"});
                        dismissProgress();
                        if (result == -1) {
                            AppHelper.showToast(BaseApplication.getInstance().getString(R.string.network_error_try_later));
                        } else {
                            AppHelper.showToastWithType(getFailedText(), Toast.LENGTH_SHORT, 1);
                        }
                    }
                });
                break;
        }
    }

    protected String getFailedText() {
        return BaseApplication.getInstance().getString(R.string.publish_failed);
    }

    protected boolean checkInput(String type, String value, ActionType actiontype) {
        // Only a blank value is rejected; type and actiontype are not checked here, though
        // subclasses may check them.
        if (StringUtils.isBlank(value)) {
            AppHelper.showToastWithType(getContext().getString(R.string.pls_input_text), Toast.LENGTH_SHORT, 1);
            return false;
        }
        return true;
    }

    protected SpaceMessage buildMessage(ActionType actiontype) {
        SpaceMessage msg = new SpaceMessage();
        msg.setSpace_type(getSpaceType());
        msg.setMessage_type(getMessageType());
        msg.setOwner(getOwnerId());
        msg.setMessage(getMessageId());
        // forHomePage is copied only when actiontype is non-null.
        if (actiontype != null) {
            msg.setForHomePage(actiontype.forHomePage);
        }
        return msg;
    }

    protected List<Object> buildContents(String type, String value, ActionType actiontype) {
        // Order of contents: the text value, a typed MContent for a non-blank type, then
        // attachments, media, extra and other attachment lists, and last any extraContent. Unlike
        // buildMessage, this requires a non-null actiontype.
        List<Object> contents = new ArrayList<Object>();
        contents.add(value);
        if (!StringUtils.isBlank(type)) {
            MContent typeContent = new MContent();
            typeContent.setType(String.valueOf(12));
            typeContent.setMessage(type);
            contents.add(typeContent);
        }
        if (actiontype.attachments != null) {
            contents.addAll(actiontype.attachments);
        }
        if (actiontype.mediaAttachments != null) {
            contents.addAll(actiontype.mediaAttachments);
        }
        if (actiontype.extraAttachments != null) {
            contents.addAll(actiontype.extraAttachments);
        }
        if (actiontype.otherAttachments != null) {
            contents.addAll(actiontype.otherAttachments);
        }
        if (actiontype.extraContent != null) {
            contents.add(actiontype.extraContent);
        }
        return contents;
    }
}
