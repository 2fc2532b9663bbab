/*
 * Comment page for a photo, shown as a panel that slides up from the bottom. showLoading inflates
 * the layout and picks up the edit box and the comment list, and applyExitAnimation then
 * configures both from the inherited space fields and the intent. A reply tapped in the list comes
 * back through onReply, which loads the reply target into the edit box with applyCommentFields.
 * The list control gets onHide on resume, pause on pause and onShow on destroy.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.CommentListAdapter;
import com.teltano.loochadroid.ui.controls.PhotoCommentControl;
import com.teltano.loochadroid.ui.controls.sends.ChallengeCommentEditControl;

@ActivityConfig(needLogin = true)
public class ActCampusPhotoCommentSend extends ActCampusCCommentSend implements CommentListAdapter.OnCommentActionListener,ChallengeCommentEditControl.SendCompleteListener {

    private PhotoCommentControl photoCommentControl;

    @Override
    protected View showLoading() {
        View viewParent = LayoutInflater.from(this).inflate(R.layout.layout_photo_comment_control, null);
        commentEditControl = (ChallengeCommentEditControl) viewParent.findViewById(R.id.id_loocha_photo_comment_edit_control);
        photoCommentControl = (PhotoCommentControl) viewParent.findViewById(R.id.id_loocha_photo_comment_list);
        // Tapping outside the comment panel closes the page
        viewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActCampusPhotoCommentSend.this.finish();
            }
        });
        // When the add_padding extra is set, the root gets side padding of main_page_margin_top
        // and a bottom padding of dimens_5_dp; otherwise it keeps the layout's own padding.
        boolean add_Padding = getIntent().getBooleanExtra("add_padding", false);
        if(add_Padding){
            int marginLeftAndRight = getResources().getDimensionPixelSize(R.dimen.main_page_margin_top);
            int marginButtom = getResources().getDimensionPixelSize(R.dimen.dimens_5_dp);
            viewParent.setPadding(marginLeftAndRight, 0, marginLeftAndRight, marginButtom);
        }
        return viewParent;
    }

    @Override
    protected void applyExitAnimation() {
        // Registers this activity as the edit box's send-complete listener and as the list's reply
        // listener, and hides the edit box's back area. It then gives the list the space type,
        // message type, ids and the space_publisher_id extra, and finally resets the box to plain
        // comment mode.
        super.applyExitAnimation();
        commentEditControl.setSendCompleteListener(this);
        commentEditControl.setBackAreaVisibility(View.GONE);
        photoCommentControl.setSpaceType(spaceType);
        photoCommentControl.setMessageType(messageType);
        photoCommentControl.inflateContent(this);
        photoCommentControl.setReplyListener(this);
        photoCommentControl.setSpaceMessageId(spaceId);
        photoCommentControl.setSpaceOwnerId(spaceOwnerId);
        photoCommentControl.setSpacePublisherId(getIntent().getStringExtra("space_publisher_id"));
        commentEditControl.resetToComment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(photoCommentControl != null){
            photoCommentControl.onHide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(photoCommentControl != null){
            photoCommentControl.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(photoCommentControl != null){
            photoCommentControl.onShow();
        }
    }

    @Override
    public boolean onReply(String comment_id, String space_id,
                                  String space_owner, String space_source_id, String content,
                                  String replyed_user_id, String replyed_user_name,
                                  String reply_user_photo, String reply_user_name) {
        // The hint is the replied string wrapped around an at-sign form of the replied-to user's
        // name. The MediaResource is built from the replied-to id and the replying user's name and
        // photo, and its name is then overwritten with the replied-to name.
        String hint = getString(R.string.replied, getString(R.string.at_sign, replyed_user_name));
        MediaResource resource = new MediaResource(replyed_user_id, reply_user_name, reply_user_photo);
        resource.name = replyed_user_name;
        applyCommentFields(hint, resource, space_id,
                spaceOwnerId, space_owner, space_source_id, "1", content);
        return true;
    }

    /**
     * Applies the pending comment data and returns false in every case.
     */
    @Override
    public boolean canFinish() {
        applyCommentData();
        return false;
    }

    /**
     * Entry slides in from the bottom and exit slides out to the bottom; the zero in each pair
     * means no animation for the other window.
     */
    @Override
    protected int[] getEnterAnimations() {
        return new int[]{R.anim.anim_activity_bottom_flip_in, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, R.anim.anim_activity_bottom_flip_out};
    }

}
