/*
 * Shows a pull-up-to-load vote list for one activity from CampusDataProvider.URI_TOP_TEN_VOTE,
 * under a header with the activity logo and an action bar of buttons that open related screens.
 * The host passes activity info, type, template, round and state through the setters before the
 * control is inflated, because the header, adapter and button visibility read those fields once
 * when they are built. Requests carry the activity id, a local page counter and the type.
 * Responses are merged into users, which also gates the sign-up, vote and comment buttons, while
 * button visibility follows bits of the state value and the level.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenNewList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenPopList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenVote;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTopTenVote;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ValueParser;

public class CampusTopTenVoteControl extends AbstractControlPullToRefresh {

    /**
     * Page for the next request. clearSelectionArgs resets it to 0 when the action is "0", and
     * onUpdateResult advances it after each response that is not the last.
     */
    private int pageIndex = 0;

    private LoadableBigImageView logoView;
    private String activityId;
    private String groupId;
    /**
     * Passed to the adapter and read by updateTabVisibility, where 1 swaps the rank button for the
     * new button.
     */
    private int level;
    private String lotteryPic;
    private String type;
    private int template;
    private AdapterTopTenVote adapter;
    /**
     * Accumulated responses; while this is null the sign-up, vote and comment buttons do nothing.
     */
    private TelecomUsers users;
    /**
     * Bit mask read by applyButtonState at inflation; -1 also stops onActivityResult3 from
     * updating the buttons after sign-up.
     */
    private int activityState;

    private View headView;
    private View actionBar;
    private View applyButton;
    private View applyDivider;
    private View voteButton;
    private View voteDivider;
    private View newButton;
    private View rankButton;
    private View rankDivider;
    private View detailButton;
    private View detailDivider;
    private View playerButton;
    private View playerDivider;
    private View resultButton;
    private View resultDivider;
    private View commentButton;
    private View commentDivider;
    /**
     * Handed to the adapter as its status when the adapter is created.
     */
    private int activityRound;


    public CampusTopTenVoteControl(Context context) {
        super(context);
    }

    public CampusTopTenVoteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityRound(int activityRound) {
        this.activityRound = activityRound;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTemplate(int template) {
        this.template = template;
    }


    @Override
    protected void showLoading() {

    }

    /**
     * The header views must exist before applyButtonState and updateTabVisibility run, because
     * both dereference the action bar buttons. They rely on super.inflateContent having triggered
     * getHeadView.
     */
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        listView.setPadding(listView.getPaddingLeft(), 0,listView.getPaddingRight(),listView.getPaddingBottom());
        // activityState should be set before inflateContent, otherwise state 0 applies and the apply,
        // player and result buttons are hidden.
        applyButtonState(activityState);
        // This call must follow applyButtonState, which shows both the new and rank buttons;
        // reversing the two calls would leave both visible.
        updateTabVisibility();
    }

    @Override
    protected void setupAdapter() {
        // The base setup runs first, and this control's adapter is set on listView last, so it is
        // the one in use.
        super.setupAdapter();
        if (adapter == null) {
            adapter = new AdapterTopTenVote(getContext());
            // Activity info, round and type are copied only when the adapter is first created, so
            // setActivityInfo, setActivityRound and setType must come before setupAdapter.
            adapter.setActivityInfo(activityId, groupId, level);
            adapter.setStatus(activityRound);
            adapter.setInviteTemplate(type);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean usesContentUpdate() {
        return false;
    }

    @Override
    protected int getAsyncUpdateToken() {
        // Token 1342 differs from those of the other three controls in this package.
        return 1342;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusDataProvider.URI_TOP_TEN_VOTE;
    }

    @Override
    public View getHeadView() {
        // The header is built once and cached, so the logo and listeners use the values present on
        // the first call; a lotteryPic set later does not reload the logo.
        if (headView == null) {
            headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_vote_header, null);
            logoView = (LoadableBigImageView) headView.findViewById(R.id.id_campus_activity_logo);
            logoView.setOnClickListener(this);
            logoView.loadImage(lotteryPic);
            actionBar = headView.findViewById(R.id.id_campus_activity_bar);
            applyButton = actionBar.findViewById(R.id.id_top_ten_header_btn_apply);
            applyDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_apply_divider);
            voteButton = actionBar.findViewById(R.id.id_top_ten_header_btn_vote);
            voteDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_vote_divider);
            newButton = actionBar.findViewById(R.id.id_top_ten_header_btn_new);
            rankButton = actionBar.findViewById(R.id.id_top_ten_header_btn_rank);
            rankDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_rank_divider);
            detailButton = actionBar.findViewById(R.id.id_top_ten_header_btn_detail);
            detailDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_detail_divider);
            commentButton = actionBar.findViewById(R.id.id_top_ten_header_btn_comment);
            commentDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_comment_divider);
            playerButton = actionBar.findViewById(R.id.id_top_ten_header_btn_player);
            playerDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_player_divider);
            resultButton = actionBar.findViewById(R.id.id_top_ten_header_btn_result);
            resultDivider = actionBar.findViewById(R.id.id_top_ten_header_btn_result_divider);
            applyButton.setOnClickListener(this);
            voteButton.setOnClickListener(this);
            newButton.setOnClickListener(this);
            rankButton.setOnClickListener(this);
            detailButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            playerButton.setOnClickListener(this);
            resultButton.setOnClickListener(this);
            // The bar stays hidden until applyButtonState makes it visible.
            actionBar.setVisibility(GONE);
        }
        return headView;
    }

    @Override
    public void onClick(View v) {

        // Clicks are dispatched by view id, and ids with no match fall through to the base class
        // handler.
        if (v.getId() == R.id.id_campus_activity_logo) {
            startVoteDesc();
        } else if (v.getId() == R.id.id_top_ten_header_btn_apply) {
            startSignUp();
        } else if (v.getId() == R.id.id_top_ten_header_btn_comment) {
            startCommentSpace();
        } else if (v.getId() == R.id.id_top_ten_header_btn_detail) {
            startDetail();
        } else if (v.getId() == R.id.id_top_ten_header_btn_vote) {
            startVote();
        } else if (v.getId() == R.id.id_top_ten_header_btn_player) {
            startPlayerPre();
        } else if (v.getId() == R.id.id_top_ten_header_btn_result) {
            startResult();
        } else if (v.getId() == R.id.id_top_ten_header_btn_rank) {
            startPopList();
        } else if (v.getId() == R.id.id_top_ten_header_btn_new) {
            startNewList();
        } else if (v.getId() == R.id.id_campus_activity_logo) {
            Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
            intent.putExtra("activity_id", activityId);
            intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.VOTEDESC);
            getContext().startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    private void startSignUp() {
        // Needs a response first. The activity id is taken from the response rather than from
        // activityId, and request code 2000 is the one onActivityResult3 checks.
        if (users != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUp.class);
            intent.putExtra("_activities_info", users.activity_id);
            intent.putExtra("type", type);
            intent.putExtra("_template", 2);
            CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 2000);
        }
    }

    private void startVote() {
        // Like sign-up, this does nothing until a response has arrived, because the comment count
        // is read from it.
        if (users != null) {
            Intent intent = new Intent(getContext(), ActCampusTopTenVote.class);
            intent.putExtra("lottery_pic", lotteryPic);
            intent.putExtra("_activities_info", activityId);
            intent.putExtra("level", level);
            intent.putExtra("group_Id", groupId);
            intent.putExtra("comment_count", users.comment_count);
            intent.putExtra("type", type);
            intent.putExtra("_template", template);
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    private void startCommentSpace() {
        if (users != null) {
            Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
            intent.putExtra("space_title", getResources().getString(R.string.str_young_title));
            intent.putExtra("lottery_pic", lotteryPic);
            intent.putExtra("activity_id", activityId);
            intent.putExtra("group_Id", groupId);
            intent.putExtra("title", getContext().getString(R.string.str_campus_publish_comment_title));
            intent.putExtra("sub_title", getContext().getString(R.string.campus_young_comment));
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    /**
     * The player, result, detail and description screens need no response and can open before the
     * list loads.
     */
    private void startPlayerPre() {
        Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
        intent.putExtra("_activities_info", activityId);
        intent.putExtra("_template", template);
        intent.putExtra("userId", LoochaSettings.getLoginUserId());
        intent.putExtra("group_Id", groupId);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    private void startResult() {
        Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.RESULT);
        // Result, detail and description screens are started directly with startActivity rather
        // than through CampusActivityManager.
        getContext().startActivity(intent);
    }

    private void startDetail() {
        Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("title", getContext().getString(R.string.top_ten_desc));
        intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.DETAIL);
        getContext().startActivity(intent);
    }

    private void startVoteDesc() {
        Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.VOTEDESC);
        intent.putExtra("type", type);
        getContext().startActivity(intent);
    }

    private void startPopList() {
        Intent intent = new Intent(getContext(), ActCampusTopTenPopList.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("type", type);
        intent.putExtra("_template", template);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    private void startNewList() {
        Intent intent = new Intent(getContext(), ActCampusTopTenNewList.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("type", type);
        intent.putExtra("_template", template);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(activityId);
        // Order here is activity id, page, type, which differs from CampusTopTenNewList's
        // page-first order.
        if ("0".equals(super.pageIndex)) {
            pageIndex = 0;
        }
        selectionArgs.add(String.valueOf(pageIndex));
        selectionArgs.add(type);
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    protected int getDividerHeight() {
        return 5;
    }

    @Override
    protected void onUpdateResult(Object data) {
        super.onUpdateResult(data);
        if (data instanceof TelecomUsers) {
            TelecomUsers telecomUsers = (TelecomUsers) data;
            // Same paging rule as the newest list: a getAll() of "true" stops the counter and
            // anything else advances it. So after pages 0 and 1 both answer "false", the next
            // request asks for page 2.
            if(!String.valueOf(true).equals(telecomUsers.getAll())) {
                pageIndex++;
            }
            // The third argument is true only when the base pageIndex equals "0", the same test
            // that resets the local counter in clearSelectionArgs.
            users = mergeCollections(users, telecomUsers, "0".equals(super.pageIndex));
            fillAdapter(users, adapter);
        }
    }

    /**
     * These values are read when the header and adapter are first built, so call this before
     * inflation.
     */
    public void setActivityInfo(String activity_id, String group_id, int level, String pic) {
        activityId = activity_id;
        groupId = group_id;
        this.level = level;
        lotteryPic = pic;

    }

    /**
     * Returns the merged result of all pages so far, not just the last response.
     */
    public TelecomUsers getCurrentTelecomUsers() {
        return users;
    }

    public void setActivityState(int state) {
        this.activityState = state;
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        // Only the sign-up request code 2000 with RESULT_OK is handled; any other result is
        // ignored.
        if (2000 == requestCode && resultCode == Activity.RESULT_OK) {
            //报名成功后刷新本页，第一步把状态值刷新
            if (activityState != -1 && getCurrentTelecomUsers() != null) {
                // The response's state string is parsed by ValueParser and bit 1 is cleared. For
                // example, "13" becomes 12: apply hides, while result (4) and player (8) stay as
                // they were.
                applyButtonState(ValueParser.parseInt(getCurrentTelecomUsers().state) & ~1);
            }
        }
    }

    /**
     * Each tested bit of stateValue controls one button and its divider: 1 shows apply, 4 result
     * and 8 player. Vote is always hidden, and detail, new, rank and comment are always shown. For
     * example, 9 shows apply and player but not result, and 0 hides all three.
     */
    public void applyButtonState(int stateValue) {
        actionBar.setVisibility(VISIBLE);
        applyButton.setVisibility((stateValue & 1) != 0 ? VISIBLE : GONE);
        applyDivider.setVisibility((stateValue & 1) != 0 ? VISIBLE : GONE);
        voteButton.setVisibility(GONE);
        voteDivider.setVisibility(GONE);
        detailButton.setVisibility(VISIBLE);
        detailDivider.setVisibility(VISIBLE);
        newButton.setVisibility(VISIBLE);
        rankButton.setVisibility(VISIBLE);
        rankDivider.setVisibility(VISIBLE);
        commentButton.setVisibility(VISIBLE);
        commentDivider.setVisibility(VISIBLE);
        playerButton.setVisibility((stateValue & 8) != 0 ? VISIBLE : GONE);
        playerDivider.setVisibility((stateValue & 8) != 0 ? VISIBLE : GONE);
        resultButton.setVisibility((stateValue & 4) != 0 ? VISIBLE : GONE);
        resultDivider.setVisibility((stateValue & 4) != 0 ? VISIBLE : GONE);
    }

    public void updateTabVisibility() {
        // Level 1 shows the new button in place of the rank button and its divider; every other
        // level shows rank and hides new.
        boolean rankVisible = level != 1;
        rankButton.setVisibility(rankVisible ? VISIBLE : GONE);
        rankDivider.setVisibility(rankVisible ? VISIBLE : GONE);
        newButton.setVisibility(rankVisible ? GONE : VISIBLE);
    }

}
