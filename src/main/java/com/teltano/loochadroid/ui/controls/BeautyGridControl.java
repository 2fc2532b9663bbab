/*
 * Grid of beauty-contest entries for an activity, with two ranking tabs in a pinned header and
 * paging by pulling from the end. Each rank keeps its own page count and random offset, and both
 * are sent with the query, so switching tabs keeps each list's place. inflateContent must run
 * before any query, because it creates the rank states read by clearSelectionArgs, loadPage,
 * resetRequestState and the tab handler. The adapter is built once from the vote, show and group
 * settings.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterBeauty;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BeautyGridControl extends PinedHeadControl implements RadioGroup.OnCheckedChangeListener {
	private boolean canVote;
	private boolean canShow;
	private String title;
	private AdapterBeauty adapter;
	private String activityId;
	private String groupId;
    private View headView;

    /**
     * Rank 2 is shown first; the tab handler maps the best tab to 2 and the most tab to 1.
     */
    private int currentRank = 2;
	private Map<Integer, BeautyRankState> rankStates;

    public BeautyGridControl(Context context) {
		super(context);
	}

	public BeautyGridControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setCanVote(boolean canVote) {
		this.canVote = canVote;
	}

	public void setCanShow(boolean canShow) {
		this.canShow = canShow;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		// Built once, so canVote, canShow and groupId set afterwards do not reach the adapter.
		if (adapter == null) {
			adapter = new AdapterBeauty(getContext());
			adapter.canVote = canVote;
			adapter.showFlag = canShow;
			adapter.groupId = groupId;
		}
		return adapter;
	}
	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	public int getAsyncQueryToken() {
		return 91011;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.BEAUTY_QUERY;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 91012;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.BEAUTY_UPDATE;
	}

	@Override
	public void clearSelectionArgs() {
		// Example: rank 2 after three successful non-empty pages with offset 137 sends "3", the
		// activity id, "2", "137" and the group id.
		BeautyRankState state = rankStates.get(currentRank);

        selectionArgs.clear();
		selectionArgs.add(String.valueOf(state.count));
		selectionArgs.add(activityId);
        selectionArgs.add(String.valueOf(currentRank));
        selectionArgs.add(String.valueOf(state.randomOffset));
        selectionArgs.add(groupId);
	}

    @Override
    public void inflateContent(Context context) {
        // The rank states exist before the superclass inflates. The listener line after it relies
        // on headView already being set by then.
        rankStates = new HashMap<Integer, BeautyRankState>();
        rankStates.put(1, new BeautyRankState());
        rankStates.put(2, new BeautyRankState());
        super.inflateContent(context);
        ((RadioGroup)headView.findViewById(R.id.id_campus_double_tab)).setOnCheckedChangeListener(this);
    }

    @Override
    public View getHeadView() {
		if (headView == null)
			headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_beauty_participants_headerview, null);
        return headView;
    }

	@Override
	protected int getHeadViewId() {
		return R.id.head_view;
	}

	@Override
	protected int getHeadBarId() {
        return R.id.id_campus_title;
	}


    @Override
    public void loadPage(String startId) {
        // Loading the first page picks a new random offset for the current rank.
        if("0".equals(startId))
            rankStates.get(currentRank).reshuffle();

        super.loadPage(startId);
    }

    @Override
    protected void resetRequestState(int requestCount, boolean successful) {
        // Advances the page count of the current rank after a successful request that returned items.
        if(requestCount > 0 && successful)
            rankStates.get(currentRank).count++;

        super.resetRequestState(requestCount, successful);
    }

	@Override
	protected boolean isModeUpdatable() {
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.id_best_double) {
            currentRank = 2;
		} else if (checkedId == R.id.id_most_double) {
            currentRank = 1;
		}

        // Only the first switch to a rank is treated as a first request.
        BeautyRankState state = rankStates.get(currentRank);
        // Example: opening the most tab, then best, then most again marks only the first query for
        // each rank as a first request.
        firstRequest = state.needsRefresh;
        state.needsRefresh = false;
        startQuery();
	}

    /**
     * Paging state for one rank. count is the number of successful non-empty pages, and
     * randomOffset is between 0 and 499. needsRefresh stays true until the rank's tab is first
     * selected.
     */
    private static class BeautyRankState {
        public boolean needsRefresh = true;
        public int count;
        public int randomOffset;

        public BeautyRankState() {
            reshuffle();
        }

        public void reshuffle() {
            // Random start point for paging.
            randomOffset = new Random().nextInt(500);
        }
    }
}
