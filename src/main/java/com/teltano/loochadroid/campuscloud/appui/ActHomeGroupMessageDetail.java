/*
 * Displays one group message. A header shows the group's avatar, member count, name, manager,
 * description, location tag and a news title, and the body shows a thumbnail, a photo count or
 * video icon, and emoji-rendered text. MessageDetailPresenter fills the screen through showGroup,
 * showDetail and showTitle, and the group and message they pass are kept in fields for later
 * clicks. Optional header sections are hidden when their data is empty, with the work split
 * between showGroup and showTitle. Tapping the avatar or the button opens the group's space, and
 * tapping the image opens a gallery of the message's files.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.PlainMessageCacheBean;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.LoadingPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.MessageDetailPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupDetailView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActHomeGroupMessageDetail extends SlidingContentActivity<LoadingPresenter<GroupDetailView>> implements View.OnClickListener, GroupDetailView {

    private LoadableImageView contentImage;
    private TextView countIndicator;
    private UserAvatarView avatarView;
    private View videoPlayIcon;
    private Button digButton;
    private TextView timeView;
    private TextView groupNameView;
    private TextView nameView;
    private TextView introView;
    private TextView positionView;
    private TextView newsView;
    private TextView plainTextView;
    private View rootView;
    /**
     * messageContent and group are kept from showDetail and showGroup; previewImages and onClick
     * read them and do nothing while they are null.
     */
    private PlainMessageCacheBean messageContent;
    private Group group;
    //是否是gif动画
    private Boolean isGif;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null) {
            // The image_gif extra defaults to false; showDetail maps true to picture type 1 and
            // false to picture type 0.
            isGif =getIntent().getBooleanExtra("image_gif",false);
        }
        initViews();
        // The presenter is set after initViews, so every view field is already assigned if the
        // presenter calls back during setPresenter.
        setPresenter(new MessageDetailPresenter());

    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleResId(R.string.str_space_message_detail);
        rootView = getLayoutInflater().inflate(R.layout.layout_home_group_message_detail, null);
        setBody(rootView);
        rootView.findViewById(R.id.id_empty).requestFocus();

        contentImage = (BigLoadableImageView) rootView.findViewById(R.id.id_gallery_image_content);
        contentImage.setOnClickListener(this);
        countIndicator = (TextView) rootView.findViewById(R.id.id_layout_indicator_count);
        avatarView = (UserAvatarView) rootView.findViewById(R.id.id_space_message_item_avatar);
        avatarView.setDefaultImage(R.drawable.ic_group_default);
        avatarView.setOnClickListener(this);
        videoPlayIcon = rootView.findViewById(R.id.id_gallery_video_play);
        digButton = (Button)rootView.findViewById(R.id.id_space_message_dig_area);
        digButton.setOnClickListener(this);
        timeView = (TextView)rootView.findViewById(R.id.id_space_message_item_time);
        groupNameView = (TextView) rootView.findViewById(R.id.id_group_name);
        nameView = (TextView)rootView.findViewById(R.id.id_space_message_item_name);
        introView = (TextView)rootView.findViewById(R.id.id_group_introduction);
        positionView = (TextView)rootView.findViewById(R.id.id_group_position);
        newsView = (TextView) rootView.findViewById(R.id.id_group_news);
        plainTextView = (TextView) rootView.findViewById(R.id.id_message_item_plain_text);
    }

    @Override
    public void showGroup(Group group) {
        if(group!=null) {
            this.group = group;
            avatarView.setAvatar(group.logo);
            if(!StringUtils.isBlank(group.getId())){
                // The button label changes to the enter-group text only when the logged-in user is
                // listed as a member under group_set; the button itself is shown whenever the
                // group id is not blank.
                if (LoochaSettings.containsGroupMember("group_set", group.getId(), LoochaSettings.getLoginUserId())){
                    digButton.setText(R.string.news_enter_group);
                }
                digButton.setVisibility(View.VISIBLE);
            }
            // Shows occupancy as members over maximum; for example, 12 members of 50 gives 12/50.
            timeView.setText(this.group.member_count+"/"+this.group.max_member);
            groupNameView.setText(this.group.name);
            // A FriendCache built from the manager's id, name and avatar supplies the display
            // name. group.manager and group.loc are dereferenced without null checks, so both must
            // be set.
            FriendCache managerFc = new FriendCache(this.group.manager.getId(),this.group.manager.getName(),this.group.manager.getAvatar());
            nameView.setText(managerFc.getDisplayName());
            CampusHelper.applyVerifyName(nameView, this.group.manager.getId());
            // Each optional section is a label, a divider and a value. Section 1 is the
            // description and section 3 is loc_tag. Section 2 holds the news; it is hidden here
            // when nobody is logged in, and by showTitle when the title is empty.
            if(TextUtils.isEmpty(this.group.description)){
                rootView.findViewById(R.id.id_name1).setVisibility(View.GONE);
                rootView.findViewById(R.id.id_divider_1).setVisibility(View.GONE);
                introView.setVisibility(View.GONE);
            }else {
                introView.setText(this.group.description);
            }
            if(TextUtils.isEmpty(this.group.loc.loc_tag)){
                positionView.setVisibility(View.GONE);
                rootView.findViewById(R.id.id_name3).setVisibility(View.GONE);
                rootView.findViewById(R.id.id_divider_3).setVisibility(View.GONE);
            }else {
                positionView.setText(this.group.loc.loc_tag);
            }
            if(!LoochaSettings.isLoggedIn()){
                rootView.findViewById(R.id.id_name2).setVisibility(View.GONE);
                rootView.findViewById(R.id.id_divider_2).setVisibility(View.GONE);
                newsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showDetail(PlainMessageCacheBean messageContent) {
        if(messageContent!=null) {
            this.messageContent = messageContent;
            // The content is cast to PlainEntity, so only messages carrying that entity can be
            // passed here.
            PlainMessageCacheBean.PlainEntity entity = (PlainMessageCacheBean.PlainEntity) this.messageContent.getContent();
            updateImageVisibility(entity.getPhotoCount(), entity.getVideoCount());
            contentImage.setPictureType(isGif ? 1 : 0);
            contentImage.startLoad(entity.thumb1Url, entity.thumb2Url);
            String content = entity.textMessage;
            // Text is set and shown only when it is not blank; otherwise plainTextView keeps its
            // current visibility.
            if(!StringUtils.isBlank(content)) {
                plainTextView.setVisibility(View.VISIBLE);
                SpannableString emojiContent = EmojiSpanParser.parse(null, content, this);
                plainTextView.setText(emojiContent);
            }
        }
    }

    @Override
    public void showTitle(String title) {
        // Uses the group saved by showGroup. When description, loc_tag and title are all empty,
        // every section and id_divider are hidden. If the group is null, or either field is set,
        // an empty title hides only the news section.
        if(group!=null && TextUtils.isEmpty(group.description) && TextUtils.isEmpty(group.loc.loc_tag) && TextUtils.isEmpty(title)){
            rootView.findViewById(R.id.id_name1).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_divider_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_name2).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_divider_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_name3).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_divider_3).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_divider).setVisibility(View.GONE);
            introView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
            newsView.setVisibility(View.GONE);
        }else if(TextUtils.isEmpty(title)){
            rootView.findViewById(R.id.id_name2).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_divider_2).setVisibility(View.GONE);
            newsView.setVisibility(View.GONE);
        }else if(!TextUtils.isEmpty(title)){
            newsView.setText(title);
        }
    }

    protected void updateImageVisibility(int imageCount, int videoCount) {
        // Example: 0 images and 0 videos hide the image view; any image or video shows it and
        // updates the indicator.
        if (imageCount > 0 || videoCount > 0) {
            updateCountIndicator(imageCount, videoCount);
            if (imageCount > 0) {
                contentImage.setVisibility(View.VISIBLE);
            } else if (videoCount > 0) {
                contentImage.setVisibility(View.VISIBLE);
            }
        } else {
            contentImage.setVisibility(View.GONE);
        }
    }

    protected void updateCountIndicator(int imageCount, int videoCount) {
        if (countIndicator != null) {
            // Video takes precedence over photos: the play icon is shown and the count hidden.
            // Without video, the count appears only for more than one image; 3 images show
            // multi_photo_count with 3, while a single image hides it.
            if (videoCount > 0) {
                countIndicator.setVisibility(View.GONE);
                videoPlayIcon.setVisibility(View.VISIBLE);
            } else if (imageCount > 1) {
                countIndicator.setVisibility(View.VISIBLE);
                if (imageCount > 0) {
                    countIndicator.setText(getString(R.string.multi_photo_count, String.valueOf(imageCount + videoCount)));
                } else {
                    countIndicator.setText(getString(R.string.multi_photo));
                }
            } else {
                countIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The avatar and the button share one case. Both open the group space with the group
            // id, and nothing happens before showGroup has stored a group.
            case R.id.id_space_message_item_avatar:
            case R.id.id_space_message_dig_area:
                if (group == null) {
                    break;
                }
                Intent intent = new Intent(this, ActCampusNewGroupSpace.class);
                intent.putExtra("group_Id",group.getId());
                CampusActivityManager.startIfAllowed(this, intent);
                break;
            case R.id.id_gallery_image_content:
                previewImages();
                break;
        }
    }

    public void previewImages(){
        if(messageContent!=null) {
            List<MContent> childs = ((PlainMessageCacheBean.PlainEntity) messageContent.getContent()).getContents();
            if (childs != null && !childs.isEmpty()) {
                ArrayList<SyncFile> files = new ArrayList<SyncFile>();
                SyncFile file;
                for (MContent mcontent : childs) {
                    // Keeps only items whose type string is 7 and whose SyncFile type is 3 or 5,
                    // stamping each with the message id. If none match, an empty list is still
                    // passed to openGallery.
                    if (String.valueOf(7).equals(mcontent.getType())) {
                        file = (SyncFile) mcontent.getBase();
                        if (String.valueOf(3).equals(file.type) || String.valueOf(5).equals(file.type)) {
                            file.messageId = messageContent.getMessageId();
                            files.add(file);
                        }
                    }
                }
                FileOpener.openGallery(files, this);
            }
        }
    }

}
