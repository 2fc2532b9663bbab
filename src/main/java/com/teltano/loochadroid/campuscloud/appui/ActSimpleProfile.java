/*
 * Shows another user's profile card and relays the viewer's actions on it to a
 * UserProfilePresenter. showDetail receives a FriendCache, keeps it in cacheUser, sets the name,
 * the action buttons and the popup menu, then asks the presenter to load the user. The presenter
 * answers through the StudentRealtimeView callbacks: showProfile, showRealtimeInfo, setTitle2 and
 * showItems fill in the rest and re-enable rows that bindViews left unclickable. Taps go through
 * onClick and menu picks through onMenuItemSelected2, and both forward to presenter methods.
 * cacheUser is the shared state, and updateRelation, updateMenu, buildSpaceIntent and showProfile
 * read it without a null check, so showDetail has to run before them.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ModerationAction;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.StudentCacheBean;
import com.teltano.loochadroid.cachebean.SyncFileCacheBean;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.FriendListView;
import com.teltano.loochadroid.campuscloud.presenter2.UserProfilePresenter;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.view.StudentRealtimeView;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every tappable row and button in the body layout, and as
 * the view the presenter calls back with loaded data.
 */
public class ActSimpleProfile extends SlidingContentActivity<FriendListView<StudentRealtimeView>> implements View.OnClickListener, StudentRealtimeView {

    private UserAvatarView avatar;
    private TextView name;
    private LevelView level;
    private TextView honorary;
    private TextView constellation;
    private TextView praise;
    private TextView love;
    private TextView gift;
    private TextView remind;

    private View praiseArea;
    private View loveArea;
    private View giftArea;
    private View remindArea;

    private View more;

    private View detailArea;

    private View realNameTitle;
    private TextView realName;
    private View hometownTitle;
    private TextView hometown;
    private View facultyTitle;
    private TextView faculty;
    private View intakeTitle;
    private TextView intake;

    private TextView school;
    private View signRow;

    private TextView signature;
    private TextView birth;

    private View albums;
    private LoadableImageView photo1;
    private LoadableImageView photo2;
    private LoadableImageView photo3;
    private View arrow;

    private TextView sendButton;
    private TextView addButton;
    private TextView spaceButton;
    private TextView deleteGroupMember;
    private TextView heartDistance;

    private View arrowSmall;
    private View check;
    private TextView onlineBuzzing;
    private TextView nearbyBuzzing;

    /**
     * Null until showDetail accepts a user with a non-empty id; onClick returns early and
     * setLoading does nothing while it is null.
     */
    private FriendCache cacheUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because a theme applied after the window's views
        // exist does not restyle them.
        setTheme(R.style.WhiteBgTheme);
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_simple_profile);
        setTitleResId(R.string.personal_details);
        bindViews();
        // The presenter is created after bindViews because addSubPresenter reads avatar.getPresenter(),
        // and avatar is only assigned in bindViews.
        UserProfilePresenter presenter = new UserProfilePresenter();
        setPresenter(presenter);
        presenter.addSubPresenter(avatar.getPresenter());
    }

    /**
     * Adds the four moderation entries only for admins, each titled from its ModerationAction's
     * title resource; their ids match the first four cases of onMenuItemSelected2, and updateMenu
     * calls this last so they come after the user entries.
     */
    private void showAdminMenu() {
        if (LoochaSettings.isAdmin()) {
            addPopupItem(R.id.id_delete_user, getString(ModerationAction.DELETE_USER.getTitleRes()), 0, 0);
            addPopupItem(R.id.id_user_forbid, getString(ModerationAction.USER_FORBID.getTitleRes()), 0, 0);
            addPopupItem(R.id.id_device_forbid, getString(ModerationAction.DEVICE_FORBID.getTitleRes()), 0, 0);
            addPopupItem(R.id.id_user_view, getString(ModerationAction.USER_VIEW.getTitleRes()), 0, 0);
        }
    }

    /**
     * Looks up every view in layout_simple_profile, so it must run after setBodyLayout; it
     * registers this activity as the listener and then turns off the rows that need loaded data.
     */
    private void bindViews() {
        avatar = UserAvatarView.findAvatar(this);
        name = (TextView) findViewById(R.id.id_name);
        level = (LevelView) findViewById(R.id.id_level);
        honorary = (TextView) findViewById(R.id.id_honorary);
        constellation = (TextView) findViewById(R.id.id_constellation);
        praise = (TextView) findViewById(R.id.id_praise);
        love = (TextView) findViewById(R.id.id_love);
        gift = (TextView) findViewById(R.id.id_gift);
        remind = (TextView) findViewById(R.id.id_remind);

        praiseArea = findViewById(R.id.id_praise_area);
        loveArea = findViewById(R.id.id_love_area);
        giftArea = findViewById(R.id.id_gift_area);
        remindArea = findViewById(R.id.id_remind_area);

        more = findViewById(R.id.id_more);

        detailArea = findViewById(R.id.id_detail_area);

        realNameTitle = findViewById(R.id.id_real_name_title);
        realName = (TextView) findViewById(R.id.id_real_name);
        hometownTitle = findViewById(R.id.id_hometown_title);
        hometown = (TextView) findViewById(R.id.id_hometown);
        facultyTitle = findViewById(R.id.id_faculty_title);
        faculty = (TextView) findViewById(R.id.id_faculty);
        intakeTitle = findViewById(R.id.id_intake_title);
        intake = (TextView) findViewById(R.id.id_intake);

        school = (TextView) findViewById(R.id.id_school);
        signRow = findViewById(R.id.id_sign);

        signature = (TextView) findViewById(R.id.id_signature);
        birth = (TextView) findViewById(R.id.id_birth_item);

        albums = findViewById(R.id.id_albums);
        photo3 = (LoadableImageView) findViewById(R.id.id_photo_3);
        photo2 = (LoadableImageView) findViewById(R.id.id_photo_2);
        photo1 = (LoadableImageView) findViewById(R.id.id_photo_1);
        // The default image shows in each thumbnail slot until loadImage finishes.
        photo1.setDefaultImage(R.drawable.ic_thumb_loading_default);
        photo2.setDefaultImage(R.drawable.ic_thumb_loading_default);
        photo3.setDefaultImage(R.drawable.ic_thumb_loading_default);
        arrow = findViewById(R.id.id_arrow);

        sendButton = (TextView) findViewById(R.id.id_send);
        addButton = (TextView) findViewById(R.id.id_add);
        spaceButton = (TextView) findViewById(R.id.id_space);
        deleteGroupMember = (TextView) findViewById(R.id.id_delete_group_member);
        heartDistance = (TextView) findViewById(R.id.id_heart_distance);

        // On Android, setOnClickListener also marks a view clickable, which is why the
        // setClickable(false) calls have to come after this block.
        praiseArea.setOnClickListener(this);
        loveArea.setOnClickListener(this);
        giftArea.setOnClickListener(this);
        deleteGroupMember.setOnClickListener(this);
        heartDistance.setOnClickListener(this);
        more.setOnClickListener(this);
        signRow.setOnClickListener(this);
        albums.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        spaceButton.setOnClickListener(this);
        remindArea.setOnClickListener(this);

        // If these calls came before the listener registration above, the praise, love, gift,
        // signature and album rows could reach onClick before any data had loaded;
        // showRealtimeInfo, showProfile and showItems enable them later.
        photo3.setClickable(false);
        photo2.setClickable(false);
        photo1.setClickable(false);
        praiseArea.setClickable(false);
        loveArea.setClickable(false);
        giftArea.setClickable(false);
        // The avatar starts with no listener; showProfile installs one once the avatar URIs are
        // known.
        avatar.setOnClickListener(null);
        avatar.setClickable(false);
        signRow.setClickable(false);
        albums.setClickable(false);

        arrowSmall = findViewById(R.id.id_arrow_small);
        check = findViewById(R.id.id_check);
        onlineBuzzing = (TextView) findViewById(R.id.id_online_buzzing);
        nearbyBuzzing = (TextView) findViewById(R.id.id_nearby_buzzing);

        onlineBuzzing.setOnClickListener(this);
        nearbyBuzzing.setOnClickListener(this);

        // Counts start at zero until showRealtimeInfo supplies real ones, e.g. the love label
        // reads realtime_love followed by " (0)".
        love.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_love, 0, 0);
        love.setText(getString(R.string.realtime_love) + " (0)");
        praise.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_boast, 0, 0);
        praise.setText(getString(R.string.realtime_praise) + " (0)");
        gift.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gift, 0, 0);
        gift.setText(getString(R.string.to_send_gift) + " (0)");
        remind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_remind_unselect, 0, 0);
        remind.setText(getString(R.string.vibration_remind));
    }

    @Override
    public void showDetail(final FriendCache user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            finish();
        } else {
            user.updateManageable(ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity(user.getUserId()));
            user.setVisible(false);
            cacheUser = user;
            avatar.setCacheUser(cacheUser);
            name.setText(user.getDisplayName());
            CampusHelper.applyVerifyName(name, user.getUserId());
            updateRelation(user.relation, user.adminSet);
            updateMenu(user.relation, user.adminSet, user.manageable);
            getPresenter().loadUser(user.getUserId());
        }
    }

    @Override
    public void setLoading(boolean enable) {
        if (cacheUser != null) {
            cacheUser.updateManageable(enable);
            updateMenu(cacheUser.relation, cacheUser.adminSet, cacheUser.manageable);
        }
    }

    /**
     * The space button always shows. When logged out, send and add always show as "pick up" and
     * "add", and adminSet is not checked. When logged in, both are hidden first: relation 2 shows
     * pickup_ta and add, 3 shows send message and add close, 4 shows send message only, and any
     * other value leaves both hidden; adminSet then hides add whatever the relation.
     */
    public void updateRelation(int relation, boolean adminSet) {
        cacheUser.relation = relation;
        spaceButton.setVisibility(View.VISIBLE);
        spaceButton.setText(R.string.option_menu_space);
        if (!LoochaSettings.isLoggedIn()) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.pickup_ta);
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(R.string.option_menu_add);
        } else {
            sendButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            switch (relation) {
                case 2:
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setText(R.string.pickup_ta);
                    addButton.setVisibility(View.VISIBLE);
                    addButton.setText(R.string.option_menu_add);
                    break;
                case 3:
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setText(R.string.option_menu_send_msg);
                    addButton.setVisibility(View.VISIBLE);
                    addButton.setText(R.string.option_menu_add_close);
                    break;
                case 4:
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setText(R.string.option_menu_send_msg);
                    break;
            }
            if (adminSet) {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the popup menu from scratch; clearPopupMenu runs first so that repeated calls
     * from showDetail and setLoading do not stack duplicate items. adminSet or a logged-out
     * session suppresses everything except the admin entries.
     */
    private void updateMenu(int relation, boolean adminSet, boolean manageable) {
        clearPopupMenu();
        // Relations 3 and 4 get the change-alias entry. Every other relation gets a single block
        // entry whose label and icon depend on manageable.
        if (!adminSet && LoochaSettings.isLoggedIn()) {
            switch (relation) {
                case 3:
                case 4:
                    addPopupItem(R.id.id_modify, getString(R.string.change_alias), R.drawable.ic_modify, 0);
                    break;
                default:
                    if (manageable) {
                        addPopupItem(R.id.id_block, getString(R.string.enable_message), R.drawable.ic_unblock, 0);
                    } else {
                        addPopupItem(R.id.id_block, getString(R.string.ignore_message), R.drawable.ic_block, 0);
                    }
                    break;
            }
            // A delete entry appears only when friendId is non-empty and the relation is 3 or 4,
            // labelled delete_friend or delete_close to match.
            if (!TextUtils.isEmpty(cacheUser.friendId)) {
                if (relation == 3) {
                    addPopupItem(R.id.id_delete, getString(R.string.delete_friend), R.drawable.ic_delete, 0);
                } else if (relation == 4) {
                    addPopupItem(R.id.id_delete, getString(R.string.delete_close), R.drawable.ic_delete, 0);
                }
            }
            addPopupItem(R.id.id_complaints, getString(R.string.complaints), R.drawable.ic_complaint, 0);
        }
        // Runs on every path, so admins still get moderation entries when adminSet is set or the
        // session is logged out.
        showAdminMenu();
    }

    /**
     * Each call builds a new intent holding a CacheSpaceMessage that carries only the target
     * user's id, under the "cache_space_message" key that the moderation actions receive.
     */
    private Intent buildSpaceIntent() {
        CacheSpaceMessage message = new CacheSpaceMessage();
        message.otherUserId = cacheUser.getUserId();
        Intent intent = new Intent();
        intent.putExtra("cache_space_message", message);
        return intent;
    }

    @Override
    public void onMenuItemSelected2(int itemId) {
        switch (itemId) {
            case R.id.id_delete_user:
                ModerationAction.DELETE_USER.createAction().execute(buildSpaceIntent(), this, null);
                break;
            case R.id.id_device_forbid:
                ModerationAction.DEVICE_FORBID.createAction().execute(buildSpaceIntent(), this, null);
                break;
            case R.id.id_user_forbid:
                ModerationAction.USER_FORBID.createAction().execute(buildSpaceIntent(), this, null);
                break;
            case R.id.id_user_view:
                ModerationAction.USER_VIEW.createAction().execute(buildSpaceIntent(), this, null);
                break;

            case R.id.id_block:
                getPresenter().clearFriends();
                break;
            case R.id.id_modify:
                getPresenter().editFriendAlias(cacheUser.toFriend());
                break;
            case R.id.id_delete: {
                Friend friend = cacheUser.toFriend();
                if (cacheUser.relation == 4) {
                    friend.setDeleteCloseFriend(true);//标志位知道删除的是密友还是好友
                }
                getPresenter().deleteFriend(friend);
                break;
            }
            case R.id.id_complaints:
                getPresenter().complain();
                break;
        }
    }

    @Override
    public void showMessage2(String message) {
        if (!TextUtils.isEmpty(message))
            name.setText(message);
    }

    @Override
    public void showProfile(final StudentCacheBean profile) {

        switch (profile.gender) {
            case 1:
                name.setTag(R.id.id_drawable_right, getResources().getDrawable(R.drawable.ic_boy_blue));
                CampusHelper.applyVerifyName(name, cacheUser.getUserId());
                break;
            case 2:
                name.setTag(R.id.id_drawable_right, getResources().getDrawable(R.drawable.ic_girl_red));
                CampusHelper.applyVerifyName(name, cacheUser.getUserId());
                break;
        }

        level.setLevel(profile.getLevel());
        honorary.setText(profile.honoraryTitle);

        // A null campusType leaves the constellation row as bindViews left it.
        if (profile.campusType != null) {
            constellation.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(profile.campusType.getIconRes()), null, null, null);
            constellation.setText(profile.campusType.getName());
        }

        school.setText(profile.college);
        signature.setText(profile.signature);
        // The signature row becomes clickable only when a signature exists; a tap then opens the
        // signature list through onClick.
        if (!TextUtils.isEmpty(profile.signature)) {
            signature.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pager_unright, 0);
            signRow.setClickable(true);
        } else {
            signRow.setClickable(false);
        }
        long birthday = profile.getBirthday();
        // A birthday of zero or below counts as unknown and leaves the birth text unchanged.
        if (0 < birthday) {
            birth.setText(DateUtils2.formatFullDate(birthday));
        }

        boolean isRealNameEmpty = TextUtils.isEmpty(profile.realName);
        boolean isBirthProvinceEmpty = TextUtils.isEmpty(profile.birthProvince);
        boolean isBirthCityEmpty = TextUtils.isEmpty(profile.birthCity);
        boolean isFacultyEmpty = TextUtils.isEmpty(profile.collegeFaculty);
        boolean isFacultyClassEmpty = TextUtils.isEmpty(profile.collegeFacultyClass);
        boolean isYearEmpty = TextUtils.isEmpty(profile.collegeYear);
        // When all six detail fields are empty, the more toggle is hidden, so detailArea cannot be
        // opened through onClick.
        if (isRealNameEmpty && isBirthProvinceEmpty && isBirthCityEmpty && isFacultyEmpty && isFacultyClassEmpty && isYearEmpty) {
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
            if (!isRealNameEmpty) {
                realNameTitle.setVisibility(View.VISIBLE);
                realName.setVisibility(View.VISIBLE);
                realName.setText(profile.realName);
            } else {
                realNameTitle.setVisibility(View.GONE);
                realName.setVisibility(View.GONE);
            }
            if (isBirthProvinceEmpty && isBirthCityEmpty) {
                hometownTitle.setVisibility(View.GONE);
                hometown.setVisibility(View.GONE);
            } else {
                hometownTitle.setVisibility(View.VISIBLE);
                hometown.setVisibility(View.VISIBLE);
                // The parts are joined with one space even when one is missing. Example: province
                // P with city C gives "P C", and city C alone gives " C".
                hometown.setText((isBirthProvinceEmpty ? "" : profile.birthProvince) + " " + (isBirthCityEmpty ? "" : profile.birthCity));
            }
            if (isFacultyEmpty && isFacultyClassEmpty) {
                facultyTitle.setVisibility(View.GONE);
                faculty.setVisibility(View.GONE);
            } else {
                facultyTitle.setVisibility(View.VISIBLE);
                faculty.setVisibility(View.VISIBLE);
                // Faculty and class are joined the same way, so a class alone gives a leading
                // space.
                faculty.setText((isFacultyEmpty ? "" : profile.collegeFaculty) + " " + (isFacultyClassEmpty ? "" : profile.collegeFacultyClass));
            }
            if (!isYearEmpty) {
                intakeTitle.setVisibility(View.VISIBLE);
                intake.setVisibility(View.VISIBLE);
                intake.setText(getString(R.string.year_suffix, profile.collegeYear));
            } else {
                intakeTitle.setVisibility(View.GONE);
                intake.setVisibility(View.GONE);
            }
        }
        // Replaced on each showProfile call. A tap opens the gallery only when both avatar and
        // savatar are non-blank and the user is not an admin campus account; the single SyncFile
        // uses savatar for uri and local_uri and avatar for sub_uri.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isBlank(profile.avatar) && !StringUtils.isBlank(profile.savatar) && !LoochaSettings.isAdminCampus(profile.userId)) {
                    ArrayList<SyncFile> arrayList = new ArrayList<SyncFile>();
                    SyncFile file = new SyncFile();
                    file.uri = profile.savatar;
                    file.sub_uri = profile.avatar;
                    file.local_uri = profile.savatar;
                    file.type = String.valueOf(3);
                    arrayList.add(file);
                    getPresenter().openGallery(arrayList);
                }
            }
        });

    }

    @Override
    public void showRealtimeInfo(StudentRealtimeInfo info) {
        if (info != null) {
            loveArea.setClickable(true);
            int loveCount = ValueParser.parseInt(info.relationed_count);
            if (ValueParser.parseInt(info.relationId) > 0) {
                love.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_loved, 0, 0);
                love.setText(getString(R.string.dismiss_love) + " (" + loveCount + ")");
            } else {
                love.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_love, 0, 0);
                love.setText(getString(R.string.realtime_love) + " (" + loveCount + ")");
            }
            // After both branches below, the praise row ends up clickable whether or not the user
            // has already praised.
            boolean hasPraised = ValueParser.parseBoolean(info.praise_flag);
            praiseArea.setClickable(!hasPraised);
            if (hasPraised) {
                praiseArea.setClickable(true);
                praise.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_boasted, 0, 0);
                praise.setText(getString(R.string.realtime_has_praise) + " (" + ValueParser.parseInt(info.praise_count) + ")");
            } else {
                praise.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_boast, 0, 0);
                praise.setText(getString(R.string.realtime_praise) + " (" + ValueParser.parseInt(info.praise_count) + ")");
            }
            giftArea.setClickable(true);
            gift.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gift, 0, 0);
            gift.setText(getString(R.string.to_send_gift) + " (" + ValueParser.parseInt(info.gift_count) + ")");
            // Level and honorary title are overwritten only when non-empty, so the values from
            // showProfile stay otherwise.
            if (!TextUtils.isEmpty(info.level)) {
                level.setLevel(ValueParser.parseInt(info.level));
            }
            if (!TextUtils.isEmpty(info.honorary_title)) {
                honorary.setText(info.honorary_title);
            }
            // Refreshes the remind row for the id reported in info.
            setTitle2(info.user_id);
            // A visitor record for the displayed user shows the check and small arrow again, after
            // setTitle2 has already set them for info.user_id.
            if (ProcessorRegistry.getProcessor(VisitorDao.class).fetchVisitor(cacheUser.getUserId()) != null) {
                check.setVisibility(View.VISIBLE);
                arrowSmall.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void setTitle2(String user_id) {
        VisitorCache visitorCache = ProcessorRegistry.getProcessor(VisitorDao.class).fetchVisitor(user_id);
        if (visitorCache == null) {
            remind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_remind_unselect, 0, 0);
            remind.setText(getString(R.string.vibration_remind));
            check.setVisibility(View.GONE);
            arrowSmall.setVisibility(View.GONE);
        } else {
            remind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_remind_select, 0, 0);
            remind.setText(getString(R.string.vibration_remind_already));
            check.setVisibility(View.VISIBLE);
            arrowSmall.setVisibility(View.VISIBLE);
            // bit 1: online buzzing, bit 2: nearby buzzing
            if ((visitorCache.getScore() & 1) > 0) {
                onlineBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_checked, 0, 0, 0);
            } else {
                onlineBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_normal, 0, 0, 0);
            }
            if ((visitorCache.getScore() & 2) > 0) {
                nearbyBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_checked, 0, 0, 0);
            } else {
                nearbyBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_normal, 0, 0, 0);
            }
        }
    }

    @Override
    public void showItems(List<SyncFileCacheBean> thumbnails) {
        photo3.setVisibility(View.INVISIBLE);
        photo2.setVisibility(View.INVISIBLE);
        photo1.setVisibility(View.INVISIBLE);
        arrow.setVisibility(View.GONE);
        if (null != thumbnails) {
            int size = Math.min(thumbnails.size(), 3);
            // The missing breaks are what make case 3 continue into 2 and 1. An empty list matches
            // no case, leaving the arrow hidden and the album row's clickability unchanged.
            switch (size) {
                case 3://自上而下显示相片缩略图，不足时不显示空白区域
                    SyncFileCacheBean.SyncFileHelper helper = (SyncFileCacheBean.SyncFileHelper) thumbnails.get(2).getContent();
                    if (helper != null) {
                        photo3.setVisibility(View.VISIBLE);
                        photo3.loadImage(helper.thumb1Url);
                    }
                case 2:
                    helper = (SyncFileCacheBean.SyncFileHelper) thumbnails.get(1).getContent();
                    if (helper != null) {
                        photo2.setVisibility(View.VISIBLE);
                        photo2.loadImage(helper.thumb1Url);
                    }
                case 1:
                    helper = (SyncFileCacheBean.SyncFileHelper) thumbnails.get(0).getContent();
                    // A null helper leaves its slot hidden, but the arrow and the album click are
                    // still enabled whenever at least one item exists.
                    if (helper != null) {
                        photo1.setVisibility(View.VISIBLE);
                        photo1.loadImage(helper.thumb1Url);
                    }
                    arrow.setVisibility(View.VISIBLE);
                    albums.setClickable(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        VisitorCache visitorCache = null;
        if (cacheUser != null) {
            visitorCache = ProcessorRegistry.getProcessor(VisitorDao.class).fetchVisitor(cacheUser.getUserId());
        } else {
            return;
        }
        final MediaResource mediaResource = cacheUser.toRecord();
        switch (v.getId()) {
            case R.id.id_delete_group_member:
                getPresenter().deleteMember();
                break;
            case R.id.id_more: {
                // Toggles the detail area between visible and gone each time more is tapped.
                if (detailArea.getVisibility() == View.VISIBLE) {
                    detailArea.setVisibility(View.GONE);
                } else {
                    detailArea.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.id_send:
                // Relation 2 turns send into openChatOrDialog and add into addFriend. Other relations send a
                // message or add a close friend, matching the labels set in updateRelation.
                if (cacheUser.relation == 2) {
                    getPresenter().openChatOrDialog(mediaResource);
                } else {
                    getPresenter().openChat(mediaResource);
                }
                break;
            case R.id.id_heart_distance:
                getPresenter().sendHeartbeat(cacheUser);
                break;
            case R.id.id_add:
                // Relation 2 adds a friend; every other relation calls addToGroup.
                if (cacheUser.relation == 2) {
                    getPresenter().addFriend(mediaResource);
                } else {
                    getPresenter().addToGroup();
                }
                break;
            case R.id.id_sign:
                getPresenter().openSignatureList(mediaResource);
                break;
            case R.id.id_albums:
                getPresenter().openPhotoWall();
                break;
            case R.id.id_space:
                getPresenter().openUserSpace(mediaResource);
                break;
            case R.id.id_praise_area:
                // Disabled to block repeat taps until isLoggedIn or the next showRealtimeInfo
                // makes it clickable again.
                v.setClickable(false);
                getPresenter().onPraiseClick();
                break;
            case R.id.id_love_area:
                // Stays disabled until onRetry or the next showRealtimeInfo re-enables it.
                loveArea.setClickable(false);
                getPresenter().toggleLove();
                break;
            case R.id.id_gift_area:
                getPresenter().sendGift(mediaResource);
                break;
            case R.id.id_remind_area:
                getPresenter().buzz();
                break;
            case R.id.id_online_buzzing:
                // visitorCache may be null here when the user has no visitor record; it is passed
                // on as is.
                getPresenter().acceptOrder(visitorCache);
                break;
            case R.id.id_nearby_buzzing:
                getPresenter().rejectOrder(visitorCache);
                break;
        }
    }

    @Override
    public void onRetry() {
        loveArea.setClickable(true);
    }

    @Override
    public void isLoggedIn() {
        praiseArea.setClickable(true);
    }

    @Override
    public void showCount(int isVisible) {
        deleteGroupMember.setText(R.string.simple_profile_delete_group_member);
        deleteGroupMember.setVisibility(isVisible);
    }

    @Override
    public void setStatus(int isVisible) {
        heartDistance.setText(R.string.heart_beat_distance);
        heartDistance.setVisibility(isVisible);
    }

    @Override
    public void onScrollEnd() {
        Intent intent = new Intent();
        intent.putExtra("fstate", false);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
