/*
 * Shows the large header of a campus info detail page. It builds on the base detail control with a
 * type avatar and label, a help view, one big image sized to the control's width, and text
 * counters on the praise, comment and share buttons. A click on the dig view starts a
 * RemoteCallTask with the item id and type. This control is that task's callback: onStart shows a
 * spinner, and onResult hides it and then either shows a duplicate-dig toast or opens the credit
 * dialog. onShow cancels any running dig task and resets the big image's bitmap.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.UserCreditMessage;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.ExecutionCallback;
import com.teltano.loochadroid.ui.controls.tasks.RemoteCallTask;
import com.teltano.loochadroid.ui.dialog.DigCreditGetDialog;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ValueParser;

public class InfoContentDetailControlBig extends InfoContentDetailControl implements ExecutionCallback {
    /**
     * View whose click sends the dig request; it is assigned in inflateContent, so clicks only
     * work after inflation.
     */
    private View digView;
    private ProgressBar loadingProgress3;
    private ImageView avatarView;
    private TextView nameView;
    private View helpView;
    private RemoteCallTask digTask;
    private DigCreditGetDialog digCreditDialog;

    public InfoContentDetailControlBig(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(final Context context) {
        super.inflateContent(context);
        digView = findViewById(R.id.id_space_message_dig);
        loadingProgress3 = (ProgressBar) findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_pb);
        avatarView = (ImageView) findViewById(R.id.id_space_message_item_avatar);
        nameView = (TextView) findViewById(R.id.id_space_message_item_name);
        helpView = findViewById(R.id.id_space_message_item_help);
        digView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task starts when there is none or the previous one is not cancelled;
                // onShow sets the field to null after cancelling, so the next click after it gets
                // a fresh task.
                if (digTask == null || !digTask.isCancelled()) {
                    digTask = new RemoteCallTask(context, InfoContentDetailControlBig.this);
                    // The request arguments are the item id followed by its type, both fields of
                    // the base control.
                    digTask.execute(new String[]{infoId, type});
                }
            }
        });
        // The image view's image-type listener is set to null here, so image loading in this header
        // reports to nothing.
        if (imageView != null) {
            imageView.setOnImageTypeListener(null);
        }
    }

    @Override
    public void setType(String aType) {
        super.setType(aType);
        // Type "36" hides the help view, and every other type shows it.
        if (String.valueOf(36).equals(type) && helpView != null) {
            helpView.setVisibility(GONE);
        } else {
            helpView.setVisibility(VISIBLE);
        }
    }

    public void resizeImage(int imageWidth, int imageHeight) {
        // getWidth is zero before the control is laid out, and then the computed height is zero as
        // well.
        int layoutWidth = getWidth();
        // Zero image dimensions are skipped, which also keeps the division below from dividing by
        // zero.
        if (imageView != null && imageWidth != 0 && imageHeight != 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The height keeps the image's aspect ratio at full width, and multiplying before
            // dividing keeps integer precision: an 800x600 image in a 1080-wide control gives
            // 600*1080/800 = 810.
            int realHeight = imageHeight * layoutWidth / imageWidth;
            // Layout params are reassigned only when the size changes, so repeated calls with the
            // same size do not request a new layout.
            if (params.width != layoutWidth || params.height != realHeight) {
                params.width = layoutWidth;
                params.height = realHeight;
                imageView.setLayoutParams(params);
            }
        }

    }

    @Override
    public void bindContents(NewsContents contents) {
        super.bindContents(contents);
        // A result of -1 leaves the avatar's current image unchanged.
        int resId = CampusHelper.getTypeDrawableByKey(newType);
        if (resId != -1)
            avatarView.setImageResource(resId);
        nameView.setText(CampusHelper.getTypeLabelByKey(newType));
        // Applies the same help-view rule as setType, after the contents are bound.
        if (String.valueOf(36).equals(type) && helpView != null) {
            helpView.setVisibility(GONE);
        } else {
            helpView.setVisibility(VISIBLE);
        }
    }

    public void registerObservers() {
        // Hides the whole dig area when the layout has one; a layout without it is left alone.
        View digArea = findViewById(R.id.id_space_message_dig_area);
        if (digArea != null) {
            digArea.setVisibility(GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (imageView != null && imageView instanceof BigLoadableImageView) {
            ((BigLoadableImageView) imageView).resetBitmap();
        }
        // Cancelling with interruption stops an in-flight dig, and clearing the field lets the
        // next dig click create a new task.
        if (null != digTask && !digTask.isCancelled()) {
            digTask.cancel(true);
        }
        digTask = null;
    }

    @Override
    protected LoadableImageView beginLeftSwitch() {
        // Returns the view found under the gallery content id, cast to the big image type that
        // onShow resets.
        return (BigLoadableImageView) findViewById(R.id.id_gallery_image_content);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_info_comment_big_head;
    }

    @Override
    protected void bindImages(NewsContents contents) {
        // Loads only the first image of the contents, so the image list must hold at least one
        // entry.
        imageView.loadImage(contents.getAllimg().get(0).getImg());
    }

    @Override
    protected void refreshPraiseButton() {
        if (preferButton != null) {
            // Clickable is restored first, so an earlier praised state does not stick when
            // realtime info is missing or not flagged.
            preferButton.setClickable(true);
            String praiseText = getContext().getString(R.string.praised);
            if (realtimeInfo != null) {
                // Only the exact string "true" counts as praised; the button is then disabled and
                // relabelled, so flag "true" with count "12" gives the has-praised label followed
                // by " 12".
                if ("true".equals(realtimeInfo.getCommendation_flag())) {
                    preferButton.setClickable(false);
                    praiseText = getContext().getString(R.string.haspraised);
                }
                praiseText += " " + ValueParser.parseInt(realtimeInfo.getCommendation_count());
            }
            preferButton.setText(praiseText);
        }
    }

    @Override
    protected void refreshCommentButton() {
        if (commentButton != null) {
            String commentText = getContext().getString(R.string.comment);
            if (realtimeInfo != null) {
                // The count is appended after a space only when realtime info exists; otherwise
                // the plain label shows.
                commentText += " " + ValueParser.parseInt(realtimeInfo.getComment_count());
            }
            commentButton.setText(commentText);
        }
    }

    @Override
    protected void refreshShareButton() {
        if (shareButton != null) {
            String shareText = getContext().getString(R.string.share);
            if (realtimeInfo != null) {
                // A share flag of "true" switches the label, but unlike praise it leaves the
                // button clickable.
                if ("true".equals(realtimeInfo.getShare_flag())) {
                    shareText = getContext().getString(R.string.hasshared);
                }
                shareText += " " + ValueParser.parseInt(realtimeInfo.getShare_count());
            }
            shareButton.setText(shareText);
        }
    }

    private DigCreditGetDialog getDigCreditGetDialog() {
        // The dialog is built once, and code and newType are read at that moment, so later changes
        // to either do not reach an existing dialog.
        if (null == digCreditDialog) {
            digCreditDialog = new DigCreditGetDialog(getContext());
            digCreditDialog.setCode(code);
            digCreditDialog.setNewCode(newType);
        }
        return digCreditDialog;
    }

    @Override
    public void onStart() {
        // Called by the RemoteCallTask when the dig request begins.
        loadingProgress3.setVisibility(VISIBLE);
    }

    @Override
    public void onResult(Object result) {
        loadingProgress3.setVisibility(GONE);
        if (null != result && result instanceof UserCreditMessage) {
            UserCreditMessage credit = (UserCreditMessage) result;
            // A now_credit of "0" shows the duplicated-dig toast instead of the credit dialog.
            if ("0".equals(credit.now_credit)) {
                ToastHelper.showToast(getContext(), getContext().getString(R.string.toast_dig_duplicated), Toast.LENGTH_SHORT);
            } else if (null != getContext() && (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing())) {
                getDigCreditGetDialog().showCredit(credit);
            }
        }
    }
}
