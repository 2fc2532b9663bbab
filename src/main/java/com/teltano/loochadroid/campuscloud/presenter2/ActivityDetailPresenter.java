/*
 * Drives a waterfall screen for one campus activity: a header item for the activity, a feed of
 * space messages for its group, and the buttons that act on the activity. setActivityInfo must
 * supply the ActivityInfo first, because most methods read it. The request methods and refreshData
 * skip work when it is null, but loadData, getLoaderArgs, getGroupId and the intents built in
 * onResult dereference it directly. A button tap arrives through onResult, which either opens
 * another screen or calls a request method. Each request packs ids into a Bundle and starts a
 * MyLoader under a resource id, and MyLoader.loadData picks the server call by that id. Results
 * return through handleResult to onLoadResult, which dispatches by id to a show...Result method
 * that retitles header columns and toasts; hasPraised and hasEnrolled cache the user's state so
 * repeat taps open a list or quit instead of re-requesting.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.dao.ActivityInfoDao;
import com.teltano.loochadroid.campuscloud.presenter.ActivityListView;
import com.teltano.loochadroid.campuscloud.ui.ActActivityResult;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityVoteMessageDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActvitityPraised;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBeautyParticipants;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVideoSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVoiceSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoung;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungParticipants;
import com.teltano.loochadroid.campuscloud.view.ActivityWaterfallView;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.ActivityProposerProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.ui.dialog.ChallengeMenuDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ActivityDetailPresenter extends WaterfallPresenter<ActivityWaterfallView> implements ActivityListView<ActivityWaterfallView> {

	/**
	 * The activity shown; it is set only by setActivityInfo and is updated in place by
	 * mergeRealtimeInfo when fresh realtime data arrives.
	 */
	private ActivityInfo activityInfo;
	/**
	 * Share dialog, built on the first showShareDialog call and reused afterwards;
	 * uploadClickListener dismisses it after any choice.
	 */
	private CustomDialog dialog;
	/**
	 * Becomes true once a praise request returns an entity, or when setPraised says so; after
	 * that, both support buttons open the praised list instead of praising again.
	 */
	private boolean hasPraised = false;
	/**
	 * Set by setEnrolled and by enroll results that report enrollment (entity 2, codes 3 and 465),
	 * and cleared by a quit result of 0; onResult uses it to decide whether the enroll button
	 * enrolls, quits or just shows a toast.
	 */
	private boolean hasEnrolled = false;
    private Handler handler = new Handler();

    @Override
    public void onFirstStart() {
        // removeById followed by addActivity replaces any header already keyed by the parsed
        // attribute, so a restart does not leave two headers.
        super.onFirstStart();
        if (activityInfo != null){
            getView().removeById(ValueParser.parseLong(activityInfo.attribute));
            getView().addActivity(activityInfo);
        }
    }

    @Override
    protected Uri getContentUri() {
        return ContentUris2.activityShowImageUri;
    }

	@Override
	public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
		// Source type 4 and source id "1707" are the same values getSourceType and getSourceId
		// pass to the publish screens, so posts and this fetch use matching values; the page size
		// is EntityProcessor2.smallPageSize.
		return SpaceMessageProcessor3.getInstance().fetchCampusSpace(getRefreshMode(), activityInfo.group_id, 4, String.valueOf(1707),
				null, String.valueOf(EntityProcessor2.smallPageSize), null);
	}

	@Override
	protected Bundle getLoaderArgs() {
		Bundle bundle = new Bundle();
		// queryCursor reads this same key back, so the two names must stay in step.
		bundle.putString("key_group_id", activityInfo.group_id);
		return bundle;
	}

	@Override
	protected Cursor queryCursor(Bundle args) {
		String groupId = args.getString("key_group_id");
		// The cast requires the shared SpaceMessageProcessor3 instance to be a
		// SpaceMessageProcessor4; any other type throws ClassCastException here.
		SpaceMessageProcessor4 processor4 = (SpaceMessageProcessor4) SpaceMessageProcessor3.getInstance();
		return processor4.queryFriendSpaceMessages(BaseApplication.getInstance(), groupId);
	}

	@Override
	protected int getItemType() {
		return 2;
	}

	@Override
	protected void onItemLoaded(WaterFallItem2 item) {
	//权限:已登录&&选美活动&&用户自己的说说&&投票未开始(只能删除自己的说说)
		long parseLong = activityInfo.realtimeInfo != null ? ValueParser.parseLong(activityInfo.realtimeInfo.vote_start_time) : 0L;
	       // A missing realtimeInfo or a vote start of 0 or less leaves hasStarted false. For
	       // example, a start of 1000 with an SNTP time of 2000 sets it true, and then no delete
	       // entry is added.
	       boolean hasStarted = false;
	       if(parseLong >0){
	    	   if(SntpTimeService.getInstance().getCurrentTime()>parseLong)
	    		   hasStarted = true;
	       }
	        // Only the logged-in user's own messages get the single delete menu entry, and the
	        // activity's group id is stored as the item's remark.
	        if(LoochaSettings.isLoggedIn() && isBeautyEnabled() && LoochaSettings.getLoginUserId().equals(item.getPublisherId()) && !hasStarted){
	        	List<Integer> member_ids = new ArrayList<>();
	        	member_ids.add(R.string.menu_activity_message_delete);
	        	item.setMemberIds(member_ids);
	        	item.setRemark(activityInfo.group_id);
	        }
	}

	@Override
	public void refreshData() {
		// This uses school_group_id, not the group_id used by the feed queries. The id_refresh
		// loader fetches realtime info and then the base class refresh runs; with no activity,
		// only showContent is called.
		if (activityInfo != null) {
			Bundle bundle = new Bundle();
			bundle.putString("key_group_id", activityInfo.school_group_id);
			bundle.putString("key_activity_id", String.valueOf(activityInfo.getId()));
			startLoader(R.id.id_refresh, bundle);
			super.refreshData();
		} else {
			getView().showContent();
		}
	}

	private void requestEnroll() {
		if (activityInfo != null) {
			// Collapses the enroll column and shows the in-progress title; showEnrollAddResult
			// expands and retitles it when the result arrives.
			getView().setItemExpanded(R.string.str_campus_young_enroll, false);
			getView().setColumnSpan(R.string.str_campus_young_enroll, R.string.str_campus_activities_proposer_adding);
			Bundle bundle = new Bundle();
			bundle.putString("key_group_id", activityInfo.school_group_id);
			bundle.putString("key_activity_id", String.valueOf(activityInfo.getId()));
			startLoader(R.id.id_enroll, bundle);
		}
	}

	private void requestEnrollQuit() {
		if (activityInfo != null) {
			getView().setItemExpanded(R.string.str_campus_young_enroll, false);
			// Shows the deleting title while the quit request runs; showEnrollResult re-expands
			// the enroll column afterwards.
			getView().setColumnSpan(R.string.str_campus_activities_proposer_delete, R.string.str_campus_activities_proposer_deleting);
			Bundle bundle = new Bundle();
			bundle.putString("key_group_id", activityInfo.school_group_id);
			bundle.putString("key_activity_id", String.valueOf(activityInfo.getId()));
			startLoader(R.id.id_enroll_quit, bundle);
		}
	}

	private void requestPraise() {
		if (activityInfo != null) {
			// The support column stays collapsed until showPraiseResult expands either it or the
			// reward column.
			getView().setItemExpanded(R.string.str_campus_young_support, false);
			Bundle bundle = new Bundle();
			bundle.putString("key_activity_id", String.valueOf(activityInfo.getId()));
			startLoader(R.id.id_praise, bundle);
		}
	}

	private void requestTicket() {
		if (activityInfo != null) {
			Bundle bundle = new Bundle();
			bundle.putString("key_activity_id", String.valueOf(activityInfo.getId()));
			startLoader(R.id.id_ticket, bundle);
		}
	}

    @Override
    public void registerRefreshReceiver() {
        // Starts the id_donate loader, whose loadData calls dao.deleteByGroup with the activity id
        // and returns true. When that result arrives, onLoadResult turns refreshing on and clears
        // the list, or shows a network-error toast if the entity is null.
        if (activityInfo != null){
            getView().setRefreshing(false);
            Bundle bundle = new Bundle();
            bundle.putString("key_activity_id", String.valueOf(activityInfo.getId()));
            startLoader(R.id.id_donate, bundle);
        }

    }

    private void startLoader(int id, Bundle bundle) {
		// A null bundle is replaced so the loader never receives null args.
		if (bundle == null)
			bundle = new Bundle();
		// Every call builds a new MyLoader bound to this presenter, under the given id.
		restartLoader(id, bundle, new MyLoader(getContext(), this));
	}

	private void onLoadResult(Loader<HttpResult<Object>> loader, HttpResult<Object> result) {
		// The loader is destroyed before its result is handled, and the status code is parsed once
		// for all branches.
		destroyLoader(loader.getId());
		int statusCode = ValueParser.parseInt(result.getStatusCode());
		switch (loader.getId()) {
			case R.id.id_praise: {
				ActivityRealtimeInfo entity = (ActivityRealtimeInfo) result.getEntity();
				// A server response message, when there is one, takes precedence over the generic
				// failure toasts in showPraiseResult.
				String errorMsg = (result.getServerResponse() != null) ? result.getServerResponse().response : null;
				showPraiseResult(entity, errorMsg, statusCode);
			}
			break;
			case R.id.id_refresh: {
				ActivityRealtimeInfo entity = (ActivityRealtimeInfo) result.getEntity();
				onRealtimeLoaded(entity, statusCode);
			}
			break;
			case R.id.id_enroll: {
				Object entity = result.getEntity();
				// A null entity becomes -1, which matches no case in showEnrollAddResult, so only
				// the status code then picks the message and title.
				int enrollStatus = (entity != null) ? ValueParser.parseInt(entity.toString(), -1) : -1;
				showEnrollAddResult(enrollStatus, statusCode);
			}
			break;
			case R.id.id_enroll_quit: {
				Object entity = result.getEntity();
				int enrollStatus = (entity != null) ? ValueParser.parseInt(entity.toString(), -1) : -1;
				showEnrollResult(enrollStatus, statusCode);
			}
			break;
			case R.id.id_ticket: {
				Object entity = result.getEntity();
				showTicketResult(entity, statusCode);
			}
			break;
			case R.id.id_donate: {
                // Pairs with the setRefreshing(false) in registerRefreshReceiver.
                getView().setRefreshing(true);
				if (result.getEntity() != null){
					getView().clearItems();
				}else {
					ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Acts on the status code only. Code 0 clears hasEnrolled and turns the column back into an
	 * enroll button, and -1 and 468 also show the enroll title with their own messages. Any other
	 * code keeps the quit title with a failure message. Exceptions from the view or toast are
	 * printed and swallowed.
	 */
	private void showEnrollResult(int status, int statusCode) {
		try {
			int titleResId = -1;
			int msgResId = -1;
			switch (statusCode) {
				case -1:
					titleResId = R.string.str_campus_activities_proposer_add;
					msgResId = R.string.network_error_try_later;
					break;
				case 0:
					hasEnrolled = false;
					titleResId = R.string.str_campus_activities_proposer_add;
					msgResId = R.string.str_campus_activities_proposer_delete_success;
					break;
				case 468:
					titleResId = R.string.str_campus_activities_proposer_add;
					msgResId = R.string.proposer_delete_failure_force;
					break;
				default:
					titleResId = R.string.str_campus_activities_proposer_delete;
					msgResId = R.string.str_campus_activities_proposer_delete_failure;
					break;
			}
			getView().setItemExpanded(R.string.str_campus_young_enroll, true);
			getView().setColumnSpan(R.string.str_campus_young_enroll, titleResId);
			ToastHelper.showToast(getContext(), msgResId, Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRealtimeLoaded(ActivityRealtimeInfo entity, int statusCode) {
		if (entity != null && activityInfo != null) {
			mergeRealtimeInfo(entity);
			// Once the vote start has passed, the delete entry is stripped from every loaded item,
			// matching the rule onItemLoaded applies to new items.
			boolean unRegistered = unregisterRefreshReceiver();
			if (unRegistered) {
                // The raw double cast reinterprets the view's data list as WaterFallItem2; an
                // element of another type fails when the loop reads it.
                for (WaterFallItem2 item : (List<WaterFallItem2>) (List) getView().getData()){
                    item.removeMemberId(R.string.menu_activity_message_delete);
                }
			}
			getView().removeById(ValueParser.parseLong(activityInfo.attribute));
			getView().addActivity(activityInfo);
		} else if (statusCode == 59 && activityInfo != null) {
			ActivityProcessor.getInstance().disableActivity(activityInfo.getId());
		}
	}

	/**
	 * Copies counters and flags onto the existing object, so every holder of
	 * activityInfo.realtimeInfo sees the update. Vote times are kept when the new value is empty:
	 * an old start of 1000 and a new "" keeps 1000.
	 */
	private void mergeRealtimeInfo(ActivityRealtimeInfo entity) {
		if (entity != null) {
			if (activityInfo.realtimeInfo == null) {
				activityInfo.realtimeInfo = entity;
			} else {
				ActivityRealtimeInfo info = activityInfo.realtimeInfo;
				info.user_sum = entity.user_sum;
				info.enter_flag = entity.enter_flag;
				info.praise_count = entity.praise_count;
				info.message_count = entity.message_count;
				info.image_count = entity.image_count;
				info.praise_flag = entity.praise_flag;
				info.donation_flag = entity.donation_flag;
				info.show_message_flag = entity.show_message_flag;
				info.vote_message_id = entity.vote_message_id;
				if (!TextUtils.isEmpty(entity.vote_start_time))
					info.vote_start_time = entity.vote_start_time;
				if (!TextUtils.isEmpty(entity.vote_end_time))
					info.vote_end_time = entity.vote_end_time;
			}
		}
	}

	private void showPraiseResult(ActivityRealtimeInfo entity, String responseMsg, int statusCode) {
		int titleResId = R.string.str_campus_young_support;
		// When the view reports a height of -1 for the support column, the reward column is
		// expanded and retitled instead.
		if (getView().getColumnHeight(R.string.str_campus_young_support) == -1) {
			titleResId = R.string.str_campus_young_support_reward;
		}
		getView().setItemExpanded(titleResId, true);
		// Any returned entity counts as a successful praise; praise_flag only chooses between the
		// two titles. Failures pick a toast in this order: the server message, code 72, code 73,
		// then a generic retry message.
		if (entity != null) {
			if (ValueParser.parseBoolean(entity.praise_flag)) {
				getView().setColumnSpan(titleResId, R.string.young_has_favor_reward);
			} else {
				getView().setColumnSpan(titleResId, R.string.young_has_favor);
			}
			hasPraised = true;
		} else if (!TextUtils.isEmpty(responseMsg)) {
			ToastHelper.showToast(getContext(), responseMsg, Toast.LENGTH_SHORT);
		} else if (72 == statusCode) {
			ToastHelper.showToast(getContext(), R.string.reward_fail_not_start_again, Toast.LENGTH_SHORT);
		} else if (73 == statusCode) {
			ToastHelper.showToast(getContext(), R.string.reward_fail_time_out, Toast.LENGTH_SHORT);
		} else {
			ToastHelper.showToast(getContext(), R.string.reward_fail_try_again, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Works in two passes: the entity's enrollStatus picks a default message and title, then
	 * statusCode overrides them, and only the default branch adopts enrollTitleRes. For example,
	 * entity 2 with code 0 gives the delete title for player types and the already-enrolled title
	 * otherwise. Code 459 always gives the enroll title and the condition message, whatever the
	 * entity says.
	 */
	private void showEnrollAddResult(int enrollStatus, int statusCode) {
		int statusRes = R.string.str_campus_activities_proposer_add_success;
		int enrollTitleRes = R.string.str_campus_activities_proposer_add_success;
		int titleRes = R.string.str_campus_activities_proposer_add_success;
		switch (enrollStatus) {
			case 0:
				statusRes = R.string.proposer_add_success_need_audit;
				// Entity values 0 and 3 also open the campus page through openCampusPage.
				openCampusPage();
				enrollTitleRes = R.string.str_campus_activities_proposer_add_success;
				break;
			case 1:
				statusRes = R.string.proposer_add_success_auditing;
				enrollTitleRes = R.string.str_campus_activities_proposer_add_success;
				break;
			case 2:
				getView().setItemExpanded(R.string.str_campus_young_enroll, false);
				enrollTitleRes = isPlayerType() ? R.string.str_campus_activities_proposer_delete : R.string.str_campus_young_enroll_already;
				hasEnrolled = true;
				statusRes = R.string.str_campus_activities_proposer_add_success;
				break;
			case 3:
				statusRes = R.string.proposer_add_success_need_reaudit;
				openCampusPage();
				enrollTitleRes = R.string.str_campus_activities_proposer_add_success;
				break;
		}
		switch (statusCode) {
			case 459:
				statusRes = R.string.enroll_condition_unmatch;
				titleRes = R.string.str_campus_activities_proposer_add;
				break;
			case 3:
				statusRes = R.string.proposer_add_fail_exist;
				titleRes = isPlayerType() ? R.string.str_campus_activities_proposer_delete : R.string.str_campus_young_enroll_already;
				getView().setItemExpanded(R.string.str_campus_young_enroll, false);
				hasEnrolled = true;
				break;
			case -1:
				titleRes = R.string.str_campus_activities_proposer_add;
				statusRes = R.string.network_error_try_later;
				break;
			// Codes 464 and 466 replace only the message; titleRes keeps the add-success string
			// set at the top.
			case 464:
				statusRes = R.string.proposer_add_success_auditing_e;
				break;
			case 465:
				getView().setItemExpanded(R.string.str_campus_young_enroll, false);
				titleRes = isPlayerType() ? R.string.str_campus_activities_proposer_delete : R.string.str_campus_young_enroll_already;
				hasEnrolled = true;
				statusRes = R.string.str_campus_activities_proposer_add_success;
				break;
			case 466:
				statusRes = R.string.proposer_add_success_need_reaudit_e;
				break;
			default:
				titleRes = enrollTitleRes;
				break;
		}
		// This runs on every path, so the column ends expanded even where a case above collapsed
		// it.
		getView().setItemExpanded(R.string.str_campus_young_enroll, true);
		getView().setColumnSpan(R.string.str_campus_young_enroll, titleRes);
		ToastHelper.showToast(getContext(), statusRes, Toast.LENGTH_SHORT);
	}

	private void showTicketResult(Object entity, int statusCode) {
		// A statusRes of -1 means no resource toast. Code 0 instead shows the entity's own text,
		// and unlisted codes show nothing; for example, code 446 shows the already-ticketed
		// string.
		int statusRes = -1;
		switch (statusCode) {
			case 59:
				statusRes = R.string.activity_deleted;
				break;
			case 0:
				if (entity != null && !TextUtils.isEmpty(entity.toString())) {
					statusRes = -1;
					ToastHelper.showToast(getContext(), entity.toString(), Toast.LENGTH_SHORT);
				}
				break;
			case 72:
				statusRes = R.string.str_campus_young_tick_time_not_begin;
				break;
			case 73:
				statusRes = R.string.str_campus_young_tick_time_already_end;
				break;
			case 446:
				statusRes = R.string.str_campus_young_tick_already;
				break;
			case -1:
				statusRes = R.string.network_error_try_later;
				break;
			default:
				break;
		}
		if (statusRes != -1) {
			ToastHelper.showToast(getContext(), statusRes, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onShareClick() {
		if (activityInfo != null) {
			// A parsed value of 0 skips the deadline check. A nonzero value earlier than the SNTP
			// time blocks sharing with a toast, before any login or mobile check.
			long interactingEnd = ValueParser.parseLong(activityInfo.interacting_end, 0L);
			if (interactingEnd != 0
					&& interactingEnd < SntpTimeService.getInstance().getCurrentTime()) {
				ToastHelper.showToast(getContext(), R.string.exceed_send_activity_content, Toast.LENGTH_SHORT, 1);
			} else if (LoochaSettings.isLoggedIn()) {
				// The bind-mobile prompt appears when isMobileBound returns false, and the
				// share dialog only when it returns true.
				if (!AppHelper.isMobileBound()) {
					ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
					AppHelper.startBindActivity();
				} else {
					showShareDialog();
				}
			} else {
				CampusActivityManager.startLogin(getContext());
			}
		}
	}

    /**
     * Returns true only when realtimeInfo.vote_start_time parses as a long below the SNTP time. A
     * null realtimeInfo or an empty or non-numeric value raises an exception that is swallowed,
     * giving false. Callers use it both to strip delete menus and as the can_vote flag in
     * openVoteMessage.
     */
    public boolean unregisterRefreshReceiver(){
        boolean unregister = false;
        try {
            long date = Long.parseLong(activityInfo.realtimeInfo.vote_start_time);
            if (SntpTimeService.getInstance().getCurrentTime() > date){
                unregister = true;
            }
        }catch (Exception e){
        }
        return unregister;
    }

    @Override
	public boolean isPlayerType() {
		// For example, type 6 or 250 is a player type, while 5 or 199 is not.
		return activityInfo != null && (activityInfo.type == 6 || activityInfo.type >= 200);
	}

	@Override
	public boolean isBeautyEnabled() {
		// Tests bit 0x100000 (1048576) of the parsed attribute; this gates delete menus, the
		// beauty and spokesperson buttons, and onActivityResult.
		return activityInfo != null && (ValueParser.parseLong(activityInfo.attribute) & 0x100000) != 0;
	}

	public boolean isResultEnabled(){
		// Tests bit 0x2000 (8192); onResult uses it to choose ActActivityResult over the result
		// link page.
		return activityInfo != null && (ValueParser.parseLong(activityInfo.attribute) & 0x2000) != 0;
	}

	@Override
	public void setPraised(boolean praised) {
		hasPraised = praised;
	}

	@Override
	public void setEnrolled(boolean enrolled) {
		hasEnrolled = enrolled;
	}

	/**
	 * A static nested class holds no implicit presenter reference; the presenter is passed to
	 * NetworkDataLoader and read back through getPresenter, which is null-checked before use.
	 */
	private static class MyLoader extends NetworkDataLoader {


		public MyLoader(Context context, ActivityDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			// id_praise, id_ticket and id_donate put only the activity id, so groupId is null for
			// those requests.
			String groupId = getArgs().getString("key_group_id");
			String activityId = getArgs().getString("key_activity_id");
			ActivityInfoDao dao = ProcessorRegistry.getProcessor(ActivityInfoDao.class);
			switch (getId()) {
				case R.id.id_refresh:
					return dao.fetchRealtimeInfo(groupId, activityId);
				case R.id.id_praise:
					return dao.fetchRealtimeById(activityId);
				case R.id.id_enroll: {
					// The proposer record is built from the current user's id, avatar and name
					// plus the default enterprise.
					UserEntity entity = new UserEntity();
					entity.setId(LoochaSettings.getCurrentUser().getId());
					entity.setAvatar(LoochaSettings.getCurrentUser().avatar);
					entity.setName(LoochaSettings.getCurrentUser().name);
					entity.setEnterprise_id(LoochaSettings.getDefaultEnterprise());
					return dao.createRecord(groupId, activityId, entity);
				}
				case R.id.id_enroll_quit:
					try {
						// The three checked exception types are rethrown with their own types so
						// the loader base sees them; any other exception is printed.
						return ActivityProposerProcessor.getInstance().quitActivity(groupId, activityId);
					} catch (Exception e) {
						if (e instanceof ConnectException) {
							throw (ConnectException) e;
						} else if (e instanceof ResponseCodeException) {
							throw (ResponseCodeException) e;
						} else if (e instanceof ServerResponseException) {
							throw (ServerResponseException) e;
						}
						e.printStackTrace();
					}
					// other failures fall through to the ticket request
				case R.id.id_ticket:
					return dao.lookupName(activityId);
                case R.id.id_donate:
                    dao.deleteByGroup(activityId);
                    return true;
			}
			// An id with no case yields a null result.
			return null;
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			// The base handling runs first, then the presenter dispatches the result by loader id.
			super.handleResult(loader, result);
			if (getPresenter() != null)
				((ActivityDetailPresenter) getPresenter()).onLoadResult(loader, result);
		}

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            // The cast requires every result delivered here to be an HttpResult.
            handleResult(loader, (HttpResult) result);
        }
    }

    /**
     * Each publish choice opens a send screen with code 8, the activity's group and the fixed
     * source type and id, plus a selection tag. The dialog is dismissed after any click, including
     * an id that matches no case.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_publish_picture:
                    PublishDialog.launchSend(getContext(), null, ActCampusVoiceSend.class, 8, getGroupId(),
                            getSourceType(), getSourceId(), "selection_image");
                    break;
                case R.id.id_publish_take_photo:
                    PublishDialog.launchSend(getContext(), null, ActCampusVoiceSend.class, 8, getGroupId(),
                            getSourceType(), getSourceId(), "selection_camera");
                    break;
                case R.id.id_publish_video:
                    PublishDialog.launchSend(getContext(), null, ActCampusVideoSend.class, 8, getGroupId(),
                            getSourceType(), getSourceId(), "selection_video");
                    break;
                case R.id.id_publish_music:
                    PublishDialog.launchSend(getContext(), null, ActCampusMusicSend.class, 8, getGroupId(),
                            getSourceType(), getSourceId(), "selection_music");
                    break;
            }
            if (dialog != null)
                dialog.dismiss();
        }
    };

	public String getGroupId(){
		return activityInfo.group_id;
	}

	/**
	 * Matches the source type loadData sends.
	 */
	public String getSourceType(){
		return String.valueOf(4);
	}

	/**
	 * Matches the source id loadData sends.
	 */
	public String getSourceId(){
		return String.valueOf(1707);
	}

	@Override
	public void onResult(int resultType) {
		switch (resultType) {
			case R.string.str_campus_young_detail:
				Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
				intent.putExtra("activity_id", String.valueOf(activityInfo.getId()));
				intent.putExtra("attribute", ValueParser.parseLong(activityInfo.attribute));
				intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.DETAIL);
				getContext().startActivity(intent);
				break;
			case R.string.str_campus_young_comment:
				intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
				intent.putExtra("space_title", getContext().getResources().getString(R.string.str_young_title));
				intent.putExtra("group_Id", activityInfo.group_id);
				intent.putExtra("title", activityInfo.name);
				intent.putExtra("sub_title", getContext().getString(R.string.campus_young_comment));
				getContext().startActivity(intent);
				break;
			case R.string.str_campus_young_support:
				// A user who has already praised opens the praised list; anyone else sends a
				// praise through requestPraise.
				if (hasPraised) {
					intent = createPraisedIntent(R.string.young_has_favor, "activity_praised");
					getContext().startActivity(intent);
				} else {
					requestPraise();
				}
				break;
			case R.string.str_campus_young_support_reward:
				try {
					// A logged-out user gets an empty saved password and the login screen, and
					// break leaves the switch before any praise request.
					if (!LoochaSettings.isLoggedIn()){
						LoochaSettings.setPassword("");
						AppHelper.startLoginActivity();
						break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				if (hasPraised) {
					intent = createPraisedIntent(R.string.young_has_favor_reward, "activity_praised");
					getContext().startActivity(intent);
				} else {
					requestPraise();
				}
				break;
			case R.string.str_campus_young_enroll:
				if (!LoochaSettings.isLoggedIn()) {
					CampusActivityManager.startLogin(getContext());
					break;
				}
				// Enrolling is refused once the SNTP time passes end_time. An already-enrolled
				// user can quit only for player types; others just see the already-enrolled toast.
				if (!hasEnrolled) {
					try {
						long date = ValueParser.parseLong(activityInfo.end_time);
						if (SntpTimeService.getInstance().getCurrentTime() > date) {
							ToastHelper.showToast(getContext(), R.string.activity_has_end, Toast.LENGTH_SHORT);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					requestEnroll();
				} else if (isPlayerType()) {
					requestEnrollQuit();
				} else {
					ToastHelper.showToast(getContext(), R.string.str_campus_young_enroll_already, Toast.LENGTH_SHORT);
				}
				break;
			case R.string.young_grab_ticket:
				requestTicket();
				break;
			case R.string.young_grab_start_game:
				if (!LoochaSettings.isLoggedIn()) {
					CampusActivityManager.startLogin(getContext());
					break;
				}
				intent = new Intent(getContext(), ActCampusActivityLink.class);
				intent.putExtra("activity_id", String.valueOf(activityInfo.getId()));
				intent.putExtra("attribute", ValueParser.parseLong(activityInfo.attribute));
				intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.GAME);
				getContext().startActivity(intent);
				break;
			case R.string.young_grab_beauty:
				if (isBeautyEnabled() && activityInfo != null) {
					boolean canVote = false;
					try {
						// can_vote is true only when start <= now < end; for example, start 100,
						// end 200 and now 200 gives false. A parse failure leaves it false.
						long start = Long.parseLong(activityInfo.realtimeInfo.vote_start_time);
						long end = Long.parseLong(activityInfo.realtimeInfo.vote_end_time);
						long now = SntpTimeService.getInstance().getCurrentTime();
						if (now >= start && now < end)
							canVote = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent = new Intent(getContext(), ActCampusBeautyParticipants.class);
					intent.putExtra("_activities_info", activityInfo.getId());
					intent.putExtra("group_Id", activityInfo.group_id);
					intent.putExtra("can_vote", canVote);
					intent.putExtra("flag_show", String.valueOf(3).equals(activityInfo.realtimeInfo.show_message_flag));
					intent.putExtra("title", getContext().getString(R.string.young_grab_beauty));
					getContext().startActivity(intent);
				}
				break;
			case R.string.young_spokesperson_apply:
				if (isBeautyEnabled() && activityInfo != null) {
					// show_message_flag values: 0 gives a toast, 1 opens the crop camera with
					// request 38 (handled in onActivityResult) if logged in, 2 gives a checking
					// toast, and 3 and 4 call openVoteMessage with false and true. Any other value
					// does nothing.
					if (String.valueOf(0).equals(activityInfo.realtimeInfo.show_message_flag)) {
						ToastHelper.showToast(getContext(), R.string.toast_spokesperson_not_show, Toast.LENGTH_SHORT, 1);
					} else if (String.valueOf(1).equals(activityInfo.realtimeInfo.show_message_flag)) {
						if (LoochaSettings.isLoggedIn())
							PhotoPicker.startCameraCrop(getContext(), 1, 1, 38);
						else
							CampusActivityManager.startLogin(getContext());
					} else if (String.valueOf(2).equals(activityInfo.realtimeInfo.show_message_flag)) {
						ToastHelper.showToast(getContext(), R.string.toast_spokesperson_checking, Toast.LENGTH_SHORT, 1);
					} else if (String.valueOf(3).equals(activityInfo.realtimeInfo.show_message_flag)) {
						openVoteMessage(false);
					} else if (String.valueOf(4).equals(activityInfo.realtimeInfo.show_message_flag)) {
						openVoteMessage(true);
					}
				}
				break;
			case R.string.young_spokesperson_checking:
				ToastHelper.showToast(getContext(), R.string.toast_spokesperson_checking, Toast.LENGTH_SHORT, 1);
				break;
			case R.string.young_spokesperson_apply_add:
				openVoteMessage(true);
				break;
			case R.string.young_spokesperson_apply_mine:
				openVoteMessage(false);
				break;
			case R.string.str_campus_young_result:
				// When the result bit is set, the cached activity info goes to ActActivityResult;
				// otherwise the link page opens in RESULT mode, titled as a rank page for beauty
				// activities.
				if (isResultEnabled()){
					intent = new Intent(getContext(), ActActivityResult.class);
					intent.putExtra("_activities_info", activityInfo.getCacheActivityNewInfo());
					getContext().startActivity(intent);
				}else {
					intent = new Intent(getContext(), ActCampusActivityLink.class);
					intent.putExtra("activity_id", activityInfo.getId());
					intent.putExtra("attribute", ValueParser.parseLong(activityInfo.attribute));
					intent.putExtra("intent_link_type", ActCampusActivityLink.LinkType.RESULT);
					if (isBeautyEnabled())
						intent.putExtra("title", getContext().getString(R.string.str_campus_activity_rank));
					getContext().startActivity(intent);
				}
				break;
			case R.string.str_campus_young_list:
				intent = createPraisedIntent(R.string.str_campus_young_list, "activity_normal_apply");
				getContext().startActivity(intent);
				break;
			case R.string.str_campus_young_player:
				// Player types open the participants screen; all others open the praised screen
				// with vote extras from createVoteIntent.
				if (isPlayerType()) {
					intent = new Intent(getContext(), ActCampusYoungParticipants.class);
					intent.putExtra("_activities_info", activityInfo.getCacheActivityNewInfo());
				} else {
					intent = createVoteIntent(R.string.young_par_list, "activity_normal_contestant");
				}
				getContext().startActivity(intent);
				break;
		}
	}

	private void openVoteMessage(boolean showActions) {
		// Does nothing unless realtimeInfo has a non-blank vote_message_id. can_vote here only
		// says the vote start has passed, and the launch goes through
		// CampusActivityManager.startIfAllowed.
		if (activityInfo != null && activityInfo.realtimeInfo != null && !StringUtils.isBlank(activityInfo.realtimeInfo.vote_message_id)) {
			Intent intent = new Intent(getContext(), ActCampusActivityVoteMessageDetail.class);
			intent.putExtra("space_id", activityInfo.realtimeInfo.vote_message_id);
			intent.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
			intent.putExtra("group_Id", activityInfo.group_id);
			intent.putExtra("_activities_info", activityInfo.getId());
			intent.putExtra("title", LoochaSettings.getCurrentUser().name);
            boolean canVote = unregisterRefreshReceiver();
			intent.putExtra("can_vote", canVote);
			intent.putExtra("flag_show", String.valueOf(3).equals(activityInfo.realtimeInfo.show_message_flag));
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	/**
	 * Builds the shared extras for the praised-list screen: the activity address as space title,
	 * the activity id, the group and a tag chosen by the caller.
	 */
	private Intent createPraisedIntent(int resId, String tag) {
		Intent intent = new Intent(getContext(), ActCampusActvitityPraised.class);
		intent.putExtra("title", getContext().getString(resId));
		intent.putExtra("space_title", activityInfo.address);
		intent.putExtra("_activities_info", activityInfo.getId());
		intent.putExtra("group_Id", activityInfo.group_id);
		intent.putExtra("tag", tag);
		return intent;
	}

	private Intent createVoteIntent(int resId, String tag) {
		Intent intent = createPraisedIntent(resId, tag);
		// Bits 0x4000 and 0x1000 of the parsed attribute become the support_vote and
		// support_add_player flags.
		intent.putExtra("support_vote", (ValueParser.parseLong(activityInfo.attribute) & 0x4000) != 0);
		intent.putExtra("support_add_player", (ValueParser.parseLong(activityInfo.attribute) & 0x1000) != 0);
		intent.putExtra("end_time", ValueParser.parseLong(activityInfo.end_time));
		return intent;
	}

	@Override
	public void setActivityInfo(ActivityInfo entity) {
		activityInfo = entity;
	}

    private void openCampusPage() {
        CampusHelper.openCampusPage(getContext(), 6, null);
    }

    /**
     * The layout and click listeners are set up only on the first call; later calls show the same
     * dialog again.
     */
    private void showShareDialog(){
        if (dialog == null){
            View mView= LayoutInflater.from(getContext()).inflate(R.layout.layout_upload_show, null);
            View picture= mView.findViewById(R.id.id_publish_picture);
            View takePhoto= mView.findViewById(R.id.id_publish_take_photo);
            View video= mView.findViewById(R.id.id_publish_video);
            View music= mView.findViewById(R.id.id_publish_music);
            picture.setOnClickListener(uploadClickListener);
            takePhoto.setOnClickListener(uploadClickListener);
            video.setOnClickListener(uploadClickListener);
            music.setOnClickListener(uploadClickListener);

            dialog = new CustomDialog.Builder(getContext()).setTitleRes(R.string.young_share)
                    .setContentViewWithMargin(mView).create();
        }
        dialog.show();
    }

	@Override
	public void onActivityResult(int requestCode, int result, Intent intent) {
		super.onActivityResult(requestCode, result, intent);
		// Results are handled only while the beauty bit is set. Request 38 is the crop started
		// from onResult: its first path becomes a SyncFileCache and is sent with source id 1712.
		// Request 52 forwards the files, title and friend id list to
		// ChallengeMenuDialog.sendSpaceMessage.
		if (result == Activity.RESULT_OK && isBeautyEnabled()) {
			if (requestCode == 38) {
				List<String> cropList = intent.getStringArrayListExtra("_result_file_list");
				SyncFileCache cacheFile = SyncFileCache.fromFile(cropList.get(0), -1L, 3);
				ArrayList<SyncFileCache> fileList = new ArrayList<SyncFileCache>();
				fileList.add(cacheFile);
				ActCampusYoung.startNewsSend(getContext(), null, fileList, 8,
						getGroupId() , getSourceType() , String.valueOf(1712) ,
						getContext().getString(R.string.show_beauty_photo), true);
			} else if (requestCode == 52) {
				ArrayList<SyncFileCache> files=(ArrayList<SyncFileCache>)intent.getSerializableExtra("cacheFileList");
				String title=intent.getStringExtra("title");
				ArrayList<Long> at_friends=(ArrayList<Long>)intent.getSerializableExtra("at_friend_id_list");
				IdList idList = new IdList();
				idList.ids = at_friends;
				ChallengeMenuDialog.sendSpaceMessage(intent,files,title,idList, null);
			}
		}
	}

}
