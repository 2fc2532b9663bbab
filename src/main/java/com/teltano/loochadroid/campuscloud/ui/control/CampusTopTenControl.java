/*
 * Drives a pull-to-refresh list of top-ten entries for one campus activity, with a header holding
 * a logo, a zone label, a search entry and a bar of action buttons. clearSelectionArgs builds the
 * query arguments for TOP_TEN_URI. onUpdateResult merges each returned page into telecomUsers and
 * fills the adapter; on page "0" it also refreshes the logo, the zone label and the header
 * buttons. The header views are created in getHeadView and later used by updateHeaderButtons,
 * updateEmptyView, updateRankAndNewButtons and setTopTenZone, so getHeadView has to run before any
 * data arrives. Button clicks open other screens with ids and settings from the loaded data.
 * Results from sign-up and zone selection come back through onActivityResult3.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import com.teltano.loochadroid.utils.StringUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenNewList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenPopList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenSearch;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopTenZoneSelect;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTopTen;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusTopTenControl extends AbstractControlPullToRefresh {

    /**
     * Created once in setupAdapter and reused for every page.
     */
    private AdapterTopTen adapter;
    /**
     * Merged data of all pages loaded so far for the current activity; null before the first
     * result and after the activity changes.
     */
    private TelecomUsers telecomUsers;
    private View headView;
    private String title;
    private String type;
    /**
     * Passed as _template to most of the screens opened here; sign-up always gets 2 instead.
     */
    private int template;
    private View emptyView;

    //活动对象ID
    private String activityId;
    /**
     * Round read from the first page, given to the adapter and to the vote and new-list screens.
     */
    private int activityRound;
    private String activityGroupId;
    /**
     * Stays -1 until updateHeaderButtons first runs; bit 1 shows apply, 2 vote, 4 result and 8
     * player.
     */
    private int headerState = -1;

    private View activityBar;
    private TextView signupTextView;

    private View applyButton;
    private View applyDivider;
    private View voteButton;
    private View voteDivider;
    private View newButton;
    private View rankButton;
    private View rankDivider;
    private View detailButton;
    private View detailDivider;

    private View commentButton;
    private View commentDivider;

    private View playerButton;
    private View playerDivider;
    private View resultButton;
    private View resultDivider;
    private View zoneSwitchView;
    private TextView zoneNameView;
    private TextView searchPeopleView;

    private LoadableBigImageView logoView;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
        // Dropping the cached data makes the next fill of request params start from pageIndex
        // instead of the previous page.
        telecomUsers = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    /**
     * @param context
     * @see AbstractControlPullToRefresh#AbstractControlPullToRefresh(Context)
     */
    public CampusTopTenControl(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param atts
     * @see AbstractControlPullToRefresh#AbstractControlPullToRefresh(Context, AttributeSet)
     */
    public CampusTopTenControl(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    protected void setupAdapter() {
        // The adapter is made and attached only once, so repeated calls keep the same instance and
        // its rows.
        if (adapter == null) {
            adapter = new AdapterTopTen(getContext());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_home_view;
    }

    @Override
    protected int getDividerHeight() {
        return 5;
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        // 报名页面返回
        if (2000 == requestCode && Activity.RESULT_OK == resultCode) {
            // Skipped until updateHeaderButtons has run once and data is loaded; the state is
            // re-read from the data rather than taken from headerState.
            if (headerState != -1 && getCurrentTelecomUsers() != null) {
                // Clearing bit 1 hides the apply button and keeps the other state bits; e.g.
                // state 11 becomes 10.
                headerState = ValueParser.parseInt(getCurrentTelecomUsers().state);
                headerState &= ~1;
                updateHeaderButtons(headerState);
            }
        }
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            // The zone select screen returns the chosen activity's id; setActivityChanged reloads
            // only when it differs from the current one.
            String newActivityId = data.getStringExtra("activity_id");
            if (!StringUtil.isEmpty(newActivityId)) {
                setActivityChanged(newActivityId);
            }
        }
    }

    @Override
    public View getHeadView() {
        // Inflated once; later calls return the same view and skip all the lookups below.
        if (headView == null) {
            headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_top_ten_header, null);
            logoView = (LoadableBigImageView) headView.findViewById(R.id.id_campus_activity_logo);
            logoView.setOnClickListener(this);
            emptyView = headView.findViewById(R.id.id_campus_activity_empty);
            signupTextView = (TextView) headView.findViewById(R.id.id_campus_activity_to_signup);

            activityBar = headView.findViewById(R.id.id_campus_activity_bar);

            applyButton = activityBar.findViewById(R.id.id_top_ten_header_btn_apply);
            applyDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_apply_divider);
            voteButton = activityBar.findViewById(R.id.id_top_ten_header_btn_vote);
            voteDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_vote_divider);
            newButton = activityBar.findViewById(R.id.id_top_ten_header_btn_new);
            rankButton = activityBar.findViewById(R.id.id_top_ten_header_btn_rank);
            rankDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_rank_divider);
            detailButton = activityBar.findViewById(R.id.id_top_ten_header_btn_detail);
            detailDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_detail_divider);
            commentButton = activityBar.findViewById(R.id.id_top_ten_header_btn_comment);
            commentDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_comment_divider);
            playerButton = activityBar.findViewById(R.id.id_top_ten_header_btn_player);
            playerDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_player_divider);
            resultButton = activityBar.findViewById(R.id.id_top_ten_header_btn_result);
            resultDivider = activityBar.findViewById(R.id.id_top_ten_header_btn_result_divider);

            applyButton.setOnClickListener(this);
            voteButton.setOnClickListener(this);
            newButton.setOnClickListener(this);
            rankButton.setOnClickListener(this);
            detailButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            playerButton.setOnClickListener(this);
            resultButton.setOnClickListener(this);
            signupTextView.setOnClickListener(this);

            // The bar stays hidden until updateHeaderButtons shows it after the first page
            // arrives.
            activityBar.setVisibility(View.GONE);

            zoneSwitchView = (TextView) headView.findViewById(R.id.id_top_ten_zone_switch);
            zoneNameView = (TextView) headView.findViewById(R.id.id_top_ten_zone_name);
            zoneSwitchView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ActCampusTopTenZoneSelect.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title", title);
                    // The zone select result comes back in onActivityResult3 under request code
                    // 1.
                    intent.putExtra("_template", template);
                    ((Activity) getContext()).startActivityForResult(intent, 1);
                }
            });
            searchPeopleView = (TextView) headView.findViewById(R.id.id_campus_activity_search_people);
            searchPeopleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shown text is sent as the search title; before any change, that is the
                    // hint set below.
                    String str = searchPeopleView.getText().toString();
                    Intent intent = new Intent(getContext(), ActCampusTopTenSearch.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title", str);
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                }
            });
            searchPeopleView.setText(R.string.top_ten_search_hint);
        }
        return headView;
    }

    @Override
    public void onClick(View v) {
        // The logo and the detail button both open the detail page, and the apply button and the
        // sign-up text both open sign-up; any other id goes to the base class.
        if (v.getId() == R.id.id_campus_activity_logo)
            openDetail();
        else if (v.getId() == R.id.id_top_ten_header_btn_apply || v.getId() == R.id.id_campus_activity_to_signup)
            openSignUp();
        else if (v.getId() == R.id.id_top_ten_header_btn_comment)
            openComments();
        else if (v.getId() == R.id.id_top_ten_header_btn_detail)
            openDetail();
        else if (v.getId() == R.id.id_top_ten_header_btn_vote)
            openVote();
        else if (v.getId() == R.id.id_top_ten_header_btn_player)
            openTemplatePre();
        else if (v.getId() == R.id.id_top_ten_header_btn_result)
            openResult();
        else if (v.getId() == R.id.id_top_ten_header_btn_rank)
            openRank();
        else if (v.getId() == R.id.id_top_ten_header_btn_new)
            openNewList();
        else
            super.onClick(v);
    }

    @Override
    protected boolean usesContentUpdate() {
        // don't use load more item
        return false;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1341;
    }

    @Override
    public void clearSelectionArgs() {
        // Cleared first so each request starts from a fresh list of exactly three arguments:
        // cursor or page, activity id, type.
        selectionArgs.clear();
        // Later pages send the cursor from the loaded data; the first page, or no data, sends
        // pageIndex itself.
        if (!"0".equals(pageIndex) && telecomUsers != null) {
            selectionArgs.add(telecomUsers.getBefore());
            selectionArgs.add(activityId);
        } else {
            selectionArgs.add(pageIndex);
            selectionArgs.add(activityId);
        }
        // A null or empty type sends 207 in its place. For example, pageIndex "0", activity "a1"
        // and no type give ["0", "a1", "207"].
        if (!TextUtils.isEmpty(type)) {
            selectionArgs.add(type);
        } else {
            selectionArgs.add(String.valueOf(207));
        }
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusDataProvider.TOP_TEN_URI;
    }

    @Override
    protected void onUpdateResult(Object data) {
        // The base class sees the result before telecomUsers changes.
        super.onUpdateResult(data);
        if (data instanceof TelecomUsers) {
            if (TextUtils.equals("0", pageIndex)) {
                // The round is read from the first page only, so later pages cannot change the
                // adapter status.
                activityRound = ValueParser.parseInt(((TelecomUsers) data).activity_round, 1);
                adapter.setStatus(activityRound);
            }
            // The third argument tells mergeCollections that this is the first page.
            telecomUsers = mergeCollections(telecomUsers, (TelecomUsers) data, "0".equals(pageIndex));
            // The newest response's comment count and state replace the merged values when
            // present, so openVote and onActivityResult3 read the latest ones.
            if (data != null && !TextUtils.isEmpty(((TelecomUsers) data).comment_count)) {
                telecomUsers.comment_count = ((TelecomUsers) data).comment_count;
            }

            if (data != null && !TextUtils.isEmpty(((TelecomUsers) data).state)) {
                telecomUsers.state = ((TelecomUsers) data).state;
            }

            if (telecomUsers == null) {
                this.dataLoaded = false;
            } else {
                this.dataLoaded = true;
                // These fields feed openTemplatePre, openResult, openDetail, openRank and
                // openNewList, which read them rather than telecomUsers.
                activityId = telecomUsers.activity_id;
                activityGroupId = telecomUsers.activity_group_id;
                fillAdapter(telecomUsers, adapter);

                // Adapter activity info and the header are refreshed only on the first page; later
                // pages only add rows.
                if (telecomUsers != null && "0".equals(pageIndex)) {
                    adapter.setActivityInfo(telecomUsers.activity_id, telecomUsers.activity_group_id, ValueParser.parseInt(telecomUsers.level));
                }

                if (telecomUsers != null && "0".equals(pageIndex)) {
                    int state = ValueParser.parseInt(telecomUsers.state);
                    logoView.loadImage(telecomUsers.ad_pic);
                    setTopTenZone(telecomUsers.area_name);
                    // updateRefreshMode is called only when getAll reads "true".
                    if (String.valueOf(true).equals(telecomUsers.getAll())) {
                        updateRefreshMode();
                    }
                    // updateHeaderButtons makes both rank and new visible; updateRankAndNewButtons
                    // below then hides one of them by level.
                    updateHeaderButtons(state);
                }
                updateRankAndNewButtons();

            }
        }
        // Runs for every result, including results that are not TelecomUsers.
        hideLoading();

    }

    private void setTopTenZone(String zoneName) {
        if (!TextUtils.isEmpty(zoneName)) {
            // For example, a name "X" shows "X" followed by the activity_area string; an empty or
            // null name clears the label.
            zoneNameView.setText(zoneName + getResources().getString(R.string.activity_area));
        } else {
            zoneNameView.setText("");
        }
    }

    @Override
    protected void showLoading() {
    }

    private void openSignUp() {
        // open signup activity
        if (telecomUsers != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUp.class);
            intent.putExtra("_activities_info", telecomUsers.activity_id);
            intent.putExtra("type", type);
            intent.putExtra("_template", 2);
            // The result arrives in onActivityResult3 under request code 2000; template is
            // always 2 here.
            CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 2000);
        }
    }

    private void openVote() {
        // open vote activity
        if (telecomUsers != null) {
            Intent intent = new Intent(getContext(), ActCampusTopTenVote.class);
            intent.putExtra("lottery_pic", telecomUsers.lottery_pic);
            intent.putExtra("_activities_info", telecomUsers.activity_id);
            intent.putExtra("activity_round", activityRound);
            intent.putExtra("type", type);
            intent.putExtra("_template", template);
            // A level that is not a number leaves the level extra out of the intent.
            try {
                intent.putExtra("level", Integer.parseInt(telecomUsers.level));
            } catch (NumberFormatException e) {
            }
            intent.putExtra("group_Id", telecomUsers.activity_group_id);
            intent.putExtra("comment_count", telecomUsers.comment_count);
            intent.putExtra("state", ValueParser.parseInt(telecomUsers.state));
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    private void openComments() {
        // open activity comment
        if (telecomUsers != null) {
            Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
            intent.putExtra("lottery_pic", telecomUsers.lottery_pic);
            intent.putExtra("activity_id", telecomUsers.activity_id);
            intent.putExtra("space_title", this.getResources().getString(R.string.str_young_title));
            intent.putExtra("group_Id", telecomUsers.activity_group_id);
            intent.putExtra("title", getContext().getString(R.string.str_campus_publish_comment_title));
            intent.putExtra("sub_title", getContext().getString(R.string.campus_young_comment));
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    private void openTemplatePre() {
        // Unlike sign-up, vote and comments, this opens even before data loads, with activityId
        // and activityGroupId possibly null.
        Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
        intent.putExtra("_activities_info", activityId);
        intent.putExtra("_template", template);
        intent.putExtra("userId", LoochaSettings.getLoginUserId());
        intent.putExtra("group_Id", activityGroupId);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    private void openResult() {
        Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.RESULT);
        // Started directly rather than through CampusActivityManager, as openDetail is too.
        getContext().startActivity(intent);
    }

    private void openDetail() {
        Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("title", getContext().getString(R.string.top_ten_desc));
        intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.DETAIL);
        getContext().startActivity(intent);
    }

    private void openRank() {
        Intent intent = new Intent(getContext(), ActCampusTopTenPopList.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("type", type);
        intent.putExtra("_template", template);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    private void openNewList() {
        Intent intent = new Intent(getContext(), ActCampusTopTenNewList.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("activity_round", activityRound);
        intent.putExtra("type", type);
        intent.putExtra("_template", template);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    public void setActivityChanged(String newActivityId) {
        // A null current id always reloads, while the same id does nothing. For example, with
        // current "a1", new "a1" keeps the page, while new "a2" clears the data and loads page
        // "0".
        if (activityId == null || !activityId.equals(newActivityId)) {
            activityId = newActivityId;
            // Cleared before loading so clearSelectionArgs sends pageIndex and the merge starts
            // from nothing.
            telecomUsers = null;
            loadPage("0");
        }
    }

    public TelecomUsers getCurrentTelecomUsers() {
        return telecomUsers;
    }

    public void setCurrentTelecomUsers(TelecomUsers telecomUsers) {
        this.telecomUsers = telecomUsers;
    }

    /**
     * For example, state 6 (bits 2 and 4) shows vote and result and hides apply and player; state
     * 9 shows apply and player only. Detail, new, rank and comment are always made visible here.
     */
    public void updateHeaderButtons(int headerState) {
        this.headerState = headerState;
        activityBar.setVisibility(View.VISIBLE);
        applyButton.setVisibility((headerState & 1) != 0 ? View.VISIBLE : View.GONE);
        applyDivider.setVisibility((headerState & 1) != 0 ? View.VISIBLE : View.GONE);
        voteButton.setVisibility((headerState & 2) != 0 ? View.VISIBLE : View.GONE);
        voteDivider.setVisibility((headerState & 2) != 0 ? View.VISIBLE : View.GONE);

        detailButton.setVisibility(View.VISIBLE);
        detailDivider.setVisibility(View.VISIBLE);
        newButton.setVisibility(View.VISIBLE);
        rankButton.setVisibility(View.VISIBLE);
        rankDivider.setVisibility(View.VISIBLE);
        commentButton.setVisibility(View.VISIBLE);
        commentDivider.setVisibility(View.VISIBLE);
        playerButton.setVisibility((headerState & 8) != 0 ? View.VISIBLE : View.GONE);
        playerDivider.setVisibility((headerState & 8) != 0 ? View.VISIBLE : View.GONE);

        resultButton.setVisibility((headerState & 4) != 0 ? View.VISIBLE : View.GONE);
        resultDivider.setVisibility((headerState & 4) != 0 ? View.VISIBLE : View.GONE);

        // updateEmptyView reads telecomUsers, so this expects data to be loaded.
        updateEmptyView();
    }

    public void updateEmptyView() {
        // The empty view shows only when the list has no entries and the apply bit is set, for
        // example state 1 with an empty list.
        if ((telecomUsers.getList() == null || telecomUsers.getList().isEmpty()) && ((headerState & 1) != 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void updateRankAndNewButtons() {
        if (telecomUsers != null) {
            // Level "1" hides rank and its divider and shows new; any other level, including null,
            // shows rank and hides new. The new button has no divider to toggle.
            boolean canVote = !String.valueOf(1).equals(telecomUsers.level);
            rankButton.setVisibility(canVote ? View.VISIBLE : View.GONE);
            rankDivider.setVisibility(canVote ? View.VISIBLE : View.GONE);
            newButton.setVisibility(canVote ? View.GONE : View.VISIBLE);
        }
    }
}
