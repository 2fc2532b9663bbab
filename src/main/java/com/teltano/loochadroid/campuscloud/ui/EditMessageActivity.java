/*
 * Base for message-editing screens. When an editControl exists after the base page setup, onCreate
 * copies the launching intent's text, hint, chat recipients, comment, activity and space
 * identifiers into the fields and then hands each of them to editControl. onActivityResult routes
 * camera, gallery, file and contact picker results to the same control by request code. onDestroy
 * has the control release its resources. Subclasses must supply editControl and may override
 * onExtraResult to handle request code 19.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.ui.controls.sends.AbstractEditControl;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

/**
 * 编辑消息的activity
 */
abstract class EditMessageActivity extends SecondaryPageActivity {
	protected AbstractEditControl editControl;
	protected ArrayList<MediaResource> chatFriendList;
    protected MediaResource chatFriend;
    protected String commentId;
    protected String activityId;
    protected String spaceId;
    protected String spaceOwnerId;
    protected String spaceType;
    protected String messageType;
    protected String enterpriseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the SecondaryPageActivity setup, and editControl must be assigned by
        // the time it returns. If it is still null, none of the extras below are read.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
		if (intent != null && editControl != null) {
			String text = intent.getStringExtra("input_text");
			if(!StringUtils.isBlank(text)){
				// The parsed span is preferred so that emoji codes in the text can show as spans.
				// When parsing yields null the raw string is used, and blank text leaves the
				// control unchanged.
				SpannableString span = EmojiSpanParser.parse(text, this);
				if(span != null){
					editControl.setText(span);
				}else{
					editControl.setText(text);
				}
			}
			String hintText = intent.getStringExtra("hint_text");
			if (!StringUtils.isBlank(hintText)) {
				editControl.setHintText(hintText);
			}
			if(intent.hasExtra("chat_friend_list")){
				chatFriendList = (ArrayList<MediaResource>) intent.getSerializableExtra("chat_friend_list");
			}
			if (intent.hasExtra("chat_friend")) {
				chatFriend = (MediaResource) intent.getSerializableExtra("chat_friend");
			}
			if (intent.hasExtra("comment_id")){
                commentId = intent.getStringExtra("comment_id");
            }
			if (intent.hasExtra("_activities_info")) {
				activityId = intent.getStringExtra("_activities_info");
			}
			// These five keys are read without a hasExtra check, so a missing key leaves its field
			// null.
			spaceId = intent.getStringExtra("space_id");
			spaceOwnerId = intent.getStringExtra("space_owner_id");
			spaceType = intent.getStringExtra("space_type");
			messageType = intent.getStringExtra("message_type");
			enterpriseId = intent.getStringExtra("enterprise_id");
			// These calls run after all the reads, so the control receives null for every value
			// the intent did not carry.
			editControl.setChatFriend(chatFriend);
			editControl.setArrayChatFriend(chatFriendList);
			editControl.setSpaceMessageId(spaceId);
			editControl.setSpaceOwnerId(spaceOwnerId);
			editControl.setSpaceType(spaceType);
			editControl.setMessageType(messageType);
			editControl.setEnterpriseId(enterpriseId);
			editControl.setRepCommentId(commentId);
			editControl.setActivityId(activityId);
		}
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && editControl !=  null) {
            // Only RESULT_OK results are routed. Codes 1 and 3 forward RESULT_OK as the result
            // argument, while 32 and 33 put the request code itself in that argument.
            if (requestCode == 1) {
                editControl.onCameraPhotoResult(RESULT_OK, data);
            }
            else if(data != null && requestCode == 3){
				editControl.onGalleryPhotoResult(RESULT_OK, data);
            } else if (requestCode == 32) {
				editControl.onCameraPhotoResult(32, data);
			} else if (data != null && requestCode == 33) {
				editControl.onGalleryPhotoResult(33, data);
			} else if(requestCode == 4){
				// The lists stored under cacheFileList and pickCacheContacts go to addAttachments
				// unchanged, and a result without the key adds nothing.
				if(data.hasExtra("cacheFileList")){
					ArrayList list = (ArrayList) data.getSerializableExtra("cacheFileList");
					editControl.addAttachments(list);
				}
			} else if(requestCode == 8){
				if(data.hasExtra("pickCacheContacts")){
					ArrayList contacts = (ArrayList) data.getSerializableExtra("pickCacheContacts");
					editControl.addAttachments(contacts);
				}
			} else if(requestCode == 19){
				// Subclasses receive code 19 results here; the default implementation does
				// nothing.
				onExtraResult(data);
			}
		}
    }
    
    protected void onExtraResult(Intent data){
    }

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, so the control frees its resources before the base
		// teardown runs.
		if (editControl != null) {
			editControl.releaseResources();
		}
		super.onDestroy();
	}
    
    
}
