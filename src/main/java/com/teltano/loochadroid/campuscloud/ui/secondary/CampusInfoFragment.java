/*
 * Abstract fragment that shows a paged waterfall grid of items supplied by subclass hooks
 * (loadCount, queryCursor, parseItems) and keeps that grid current. When the view is created it
 * builds the pull-to-refresh scroll view and grid and starts a first load. It also registers a
 * content observer on getContentUri() and a broadcast receiver that removes items by tag;
 * onDestroyView unregisters both. Every load runs through LoadTask, and the shared fields
 * pageIndex, savedPageIndex and loading decide which page is fetched and block overlapping page
 * loads. UI changes are posted to one Handler, and picker and share results are relayed to
 * ChallengeMenuDialog together with the space ids.
 */
package com.teltano.loochadroid.campuscloud.ui.secondary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter2;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.ui.dialog.ChallengeMenuDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.ItemClickListener;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SpaceInfoProvider by returning campusId, cityId and areaId as owner id, space type
 * and message type; subclasses set those fields.
 */
public abstract  class CampusInfoFragment extends Fragment implements View.OnClickListener, UploadListener, ChallengeMenuDialog.SpaceInfoProvider {
	protected String schoolId;
	protected String campusId;
	protected String cityId;
	protected String areaId;
	/**
	 * Current page. onBottom increments it, a refresh saves it in savedPageIndex and resets it to
	 * 0, and empty or failed loads step it back.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	protected PullToRefreshBase<? extends LazyScrollView> refreshLayout;
	protected LazyScrollView scrollView;
	private View scrollToTopView;//返回头部
	private WaterFallGridView waterFallGrid;
	private WaterFallAdapter2 adapter;
	private int refreshCount = 0;
	/**
	 * True while a page load runs; onBottom and loadData do nothing while it is set.
	 */
	private boolean loading = false;
	private View loadingView;
	/**
	 * Page restored when a load ends on page 0 with a network error or an empty count.
	 */
	private int savedPageIndex = 0;
	private Handler handler;

	/**
	 * Passed to every subclass query. getMediaType calls equals on it, so it must be set before
	 * any media send.
	 */
	private String typeCode = null;

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	@Override
	public void onClick(View v) {

	}

	protected abstract int getColumnCount();
	protected abstract int getSpacing();
	protected abstract Uri getContentUri();
	private boolean hasData = false;//是否加载到过数据
	private boolean noMoreData = false;//首次加载完成后置位,与hasData一起决定是否弹出网络错误的Toast
	private boolean showNoDataToast = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Ensures the shared Handler exists before the view and the loads post to it.
		getHandler();
		return initView(inflater);
	}

	/**
	 * Lazily creates a Handler on the calling thread's looper. The contentObserver field
	 * initializer also calls this, so the handler is first created when the fragment is
	 * constructed.
	 */
	public Handler getHandler() {
		if(handler==null){
			handler = new Handler();
		}
		return handler;
	}
	private CustomProgressDialog progressDialog;
	private int screenHeight = 0;

	protected int getLayoutId(){
		return R.layout.layout_campus_info_area;
	}

	private View initView(LayoutInflater inflater) {
		View v = inflater.inflate(getLayoutId(), null);

		scrollToTopView = v.findViewById(R.id.id_campus_waterfall_scroll_to_top);
		scrollToTopView.setVisibility(View.INVISIBLE);
		scrollToTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTopView.setVisibility(View.INVISIBLE);
				scrollView.scrollTo(0,0);
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen height sets the scroll threshold for the back-to-top button.
		screenHeight =dm.heightPixels;

		initRefreshView(v);
		// Must follow initRefreshView, which assigns scrollView.
		scrollView.init();
		scrollView.setOnScrollListener(new ItemClickListener() {

			@Override
			public void onMiddle() {

			}

			@Override
			public void onScrollStop() {

			}

			@Override
			public void onScroll() {
				// Example: on a 1920-pixel-high screen the button appears once scrollY passes 1820
				// and is GONE below that.
				if(scrollView.getScrollY()>screenHeight-100){
					scrollToTopView.setVisibility(View.VISIBLE);
				}else{
					scrollToTopView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onBottom() {
				// The flag stops repeated bottom events from starting overlapping loads;
				// onPostExecute clears it and steps the page back if nothing arrives.
				if(!loading){
					loading = true;
					loadingView.setVisibility(View.VISIBLE);
					pageIndex++;
					loadPage(pageIndex, pageSize);
				}
			}

			@Override
			public void onTop() {
				AppLogger.debug("LazyScroll","Scroll to top");
			}

			@Override
			public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
				// Each scroll change refreshes the grid, which was given this scroll view to
				// track.
				waterFallGrid.refresh();
			}
		});
		// The grid is bound to the scroll view and to an adapter sized by the subclass's column
		// count and spacing before the first load starts.
		waterFallGrid = (WaterFallGridView) v.findViewById(R.id.id_water_fall_gridview);
		waterFallGrid.setScrollView(scrollView);
		adapter = new WaterFallAdapter2(getActivity(),waterFallGrid,this);
		adapter.setColumnCount2(getColumnCount());
		adapter.setItemOffset(getSpacing());
		waterFallGrid.setAdapter(adapter);
		loadingView = v.findViewById(R.id.id_campus_waterfall_loading);
		// Starts a mode 0 load; its completion chains into a silent refresh through refreshData.
		loadFirstPage();
		registerObserver();
		registerReceiver2();
		return v;
	}

	/**
	 * An override must set both refreshLayout and scrollView, because the rest of the fragment
	 * uses both.
	 */
	protected void initRefreshView(View v){
		PullToRefreshScrollview refreshScrollView = (PullToRefreshScrollview) v.findViewById(R.id.id_waterfall_scroll);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LazyScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<LazyScrollView> refreshView) {
				// A pull runs a non-silent reload from page 0.
				reloadData();
			}
		});
		refreshLayout=refreshScrollView;
		scrollView = refreshLayout.getRefreshableView();
	}

	@Override
	public void onDestroyView() {
		// Unregistering first stops observer and broadcast callbacks from reaching the grid and
		// adapter after they are nulled below.
		unregisterObserver();
		unregisterReceiver2();
		if(waterFallGrid!=null){
			waterFallGrid.setAdapter(null);
			waterFallGrid.clearViews();
			waterFallGrid = null;
		}
		if(adapter!=null){
			adapter.clearItems();
			adapter = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 22 returns updated counts for one item. The first item whose position equals
		// flowId takes them, and the list is redrawn once.
		if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
			int flow_id = data.getIntExtra("flowId",0);
			String actPraiseCount = data.getStringExtra("praise_count");
			String actCommentCount = data.getStringExtra("comment_count");
			String actShareCount = data.getStringExtra("share_count");
			List<WaterFallItem2> itemList = adapter.getItems();
			int j = itemList.size();
			for(int i = 0 ; i < j;i++){
				WaterFallItem2 item = itemList.get(i);
				int itemPosition = item.getPosition();
				if(flow_id == itemPosition){
					item.setPraised(actPraiseCount);
					item.setComment(actCommentCount);
					item.setThumbnail(actShareCount);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}

		if (data != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Only the first returned file path is sent.
					SyncFileCache cacheFile = SyncFileCache.fromFile(data.getStringArrayListExtra("_result_file_list").get(0), -1L, 3);
					ArrayList<SyncFileCache> cacheFileList = new ArrayList<SyncFileCache>();
					cacheFileList.add(cacheFile);
					ChallengeMenuDialog.startVoiceSend(getActivity(), CampusInfoFragment.this, cacheFileList, getMediaType(), getSpaceOwnerId(), getMessageType(), getSpaceType());
					break;
				case 45:
					if (data.hasExtra("cacheFileList")) {
						ChallengeMenuDialog.startMusicSend((ArrayList<SyncFileCache>) data.getSerializableExtra("cacheFileList"), getActivity(), CampusInfoFragment.this, getMediaType(), getSpaceOwnerId(),  getMessageType(), getSpaceType());
					} else {
						AppLogger.warn("ActCampusTheYouthOlympicGamesHome", "take music error!");
					}
					break;
				// Both share request codes go through the same handler.
				case 34:
				case 52:
					handleShareResult(data);
					break;
				case 41:
					ArrayList<String> list = data.getStringArrayListExtra("_result_file_list");
					ArrayList<SyncFileCache> syncFileCacheArrayList = new ArrayList<SyncFileCache>();
					// Blank paths are skipped, so the sent list can be shorter than the returned
					// one.
					for (String filepath : list) {
						if (!StringUtils.isBlank(filepath))
							syncFileCacheArrayList.add(SyncFileCache.fromFile(filepath, -1L, 3));
					}
					ChallengeMenuDialog.startVoiceSend(getActivity(), CampusInfoFragment.this, syncFileCacheArrayList, getMediaType(), getSpaceOwnerId(), getMessageType(), getSpaceType());
					if (progressDialog != null)
						progressDialog.dismiss();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void registerObserver() {
		// Passing true also reports changes to URIs below this one.
		getActivity().getContentResolver().registerContentObserver(getContentUri(), true, contentObserver);
	}

	protected void unregisterObserver() {
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}

	/**
	 * Each change starts a mode 2 load for the current pageIndex; the post runs it on the
	 * handler's thread.
	 */
	private ContentObserver contentObserver = new ContentObserver(getHandler()) {
		@Override
		public void onChange(boolean selfChange) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					loadNewItems(pageIndex, pageSize);
				}
			});
		}
	};



	private void refreshData() {
		loadData(true);
	}

	/**
	 * Saves pageIndex, restarts at page 0 and runs a mode 1 load. The call is ignored while
	 * another load runs, so a refresh requested during a load is dropped.
	 */
	private void loadData(boolean silent) {
		if(!loading){
			savedPageIndex = pageIndex;
			pageIndex = 0;
			loading = true;
			loadPage(0, pageSize, silent);
		}
	}

	/**
	 * Marks loading immediately, before the task is queued.
	 */
	private void loadFirstPage() {
		loading = true;
		new LoadTask(0).execute(1, pageIndex, pageSize);
	}

	private void loadPage(int begin, int size) {
		loadPage(begin, size, true);
	}

	private void loadPage(int begin, int size, boolean silent) {
		// A mode 1 task's result is the count returned by loadCount.
		new LoadTask(1, silent).execute(2, begin, size);
	}

	private void loadNewItems(final int begin, final int size) {
		// Mode 2 does not check or set loading, so it runs alongside page loads.
		new LoadTask(2).execute(1, begin, size);
	}

	/**
	 * The returned count becomes the mode 1 result; 0 makes onPostExecute step the page back.
	 */
	protected abstract int loadCount(String typeCode,boolean refresh,int size);

	protected abstract Cursor queryCursor(String typeCode,int index, int size);

	/**
	 * LoadTask always passes 10000 as lastCreatedDate.
	 */
	protected abstract List<WaterFallItem2> parseItems(Cursor cursor, int begin, int size,int lastCreatedDate);

	/**
	 * Called off the UI thread from LoadTask, so it posts. On page 0 the grid is cleared, its
	 * columns reset and the view scrolled to the top before adding; otherwise items are appended.
	 * The adapter check skips posts that arrive after onDestroyView.
	 */
	protected void showItems(List<WaterFallItem2> items) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null && !getActivity().isFinishing()) {
					if (pageIndex == 0) {
						adapter.clearItems2();
						waterFallGrid.initColumns();
						scrollView.scrollTo(0,0);
					}
					adapter.addItems(items);
					adapter.notifyDataSetChanged();
					scrollView.requestLayout();
				}

			}
		});
	}

	protected void increaseRefreshCount() {
		refreshCount++;
	}

	protected int getRefreshCount() {
		return refreshCount;
	}

	/**
	 * In mode 1 the task returns loadCount's result; in other modes it reads a cursor and posts
	 * parsed items. The Integer result is the count, -1 for a ConnectException, or 0 for any other
	 * failure.
	 */
	protected class LoadTask extends AsyncTaskHelper.BaseAsyncTask<Integer, Void, Integer> {

		private int mode = 1;// 0:刷新；1:加载；2:加载最新
		private boolean silent = true; // 为true时不弹出没有更多数据的Toast

		public LoadTask(int mode, boolean silent) {
			this.mode = mode;
			this.silent = silent;
		}

		public LoadTask(int mode) {
			this(mode, true);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Reads the first two values passed to execute.
				int begin = params[0], size = params[1];
				if (mode == 1) {
					return loadCount(typeCode,(begin==0),size);
				} else {
					// The query offset is the number of items already shown, or 0 on page 0, so a
					// page-0 query starts from the top.
					Cursor cursor = queryCursor(typeCode,getListSize(), size);
					if (cursor == null)
						return 0;
					if (cursor.moveToFirst() && cursor.getCount() >= 1) {
						hasData = true;
					}else{
						//如果最后一页没有数据则改变pageIndex的值,如果首页没有数据则pageIndex为0
						if(pageIndex > 0){
							pageIndex--;
						}
					}
					// Items are parsed and posted even when the cursor was empty; the list size is
					// returned.
					List<WaterFallItem2> items = parseItems(cursor, begin, size,10000);
					cursor.close();
					showItems(items);
					return items.size();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException) {
					return -1;
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Skips every UI update once the fragment is detached or its activity is finishing.
			if(getActivity() == null || getActivity().isFinishing()){
				return;
			}
			if(mode==1){
				if(result==-1){//网络异常
					// Example: a failed fetch of page 2 drops to 1. A failed fetch of page 1 drops
					// to 0 and is then replaced by savedPageIndex.
					if(pageIndex > 0){
						pageIndex--;
					}
					if(pageIndex == 0){
						//首页网络异常时 恢复正常的页数
						pageIndex = savedPageIndex;
					}
					// The toast is suppressed only when data was loaded before and the first load
					// has finished.
					if(!hasData || !noMoreData){
						ToastHelper.showToast(
								BaseApplication.getInstance().getApplicationContext(),
								getString(R.string.network_error_try_later),
								Toast.LENGTH_LONG);
					}
					loading = false;
					loadingView.setVisibility(View.INVISIBLE);
					// Clearing noMoreData makes the next network error show the toast again, until
					// another mode 0 load completes.
					noMoreData = false;
				}else{
					try {
					// Only a zero count is handled; a positive count leaves pageIndex unchanged.
					if(result==0){//无信息,恢复之前的页数
						if(pageIndex > 0){
							pageIndex--;
						}
						if (pageIndex == 0) {
							pageIndex =savedPageIndex;
							loadingView.setVisibility(View.INVISIBLE);
						}
						if(showNoDataToast){
							ToastHelper.showToast(
									BaseApplication.getInstance(),
									BaseApplication.getInstance().getString(R.string.str_campus_activities_special_no_data),
									Toast.LENGTH_SHORT);
							showNoDataToast = false;
						}
						loading = false;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				}
			}else{
				loadingView.setVisibility(View.INVISIBLE);
				// The first-page load chains into a silent mode 1 refresh. loading is cleared
				// first because loadData ignores calls while it is set.
				if (mode == 0) {
					loading = false;
					noMoreData = true;
					refreshData();
				}
				if (!silent && result == 0 && mode != 0) {
					ToastHelper.showToast(
							BaseApplication.getInstance(),BaseApplication.getInstance().getString(R.string.str_campus_activities_special_no_more_data),
							Toast.LENGTH_SHORT);
				}
			}
			// Always ends the pull-to-refresh animation, whatever the mode or result. Only a page
			// load clears loading here.
			refreshLayout.onRefreshComplete();
			if (mode == 1) {
				loading = false;
			}
			loadingView.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Observer reloads in mode 2 leave the loading flag alone, so they never block page
			// loads.
			if (mode != 2) {
				loading = true;
			}
			super.onPreExecute();
		}

	}

	/**
	 * Unknown or null codes map to 0, the same as news.
	 */
	protected int codeToType(String code) {
		int type = 0;
		if ("code_type_news".equals(code)) {
			type = 0;
		} else if ("code_type_spacemessage".equals(code)) {
			type = 1;
		} else if ("code_type_space_challenge".equals(code)) {
			type = 2;
		}
		return type;
	}

	/**
	 * Returns 0 on page 0 so a refresh queries from the start; otherwise returns the number of
	 * items already shown.
	 */
	public int getListSize() {
		if (pageIndex == 0 || adapter == null || adapter.getItems() == null)
			return 0;
		return adapter.getItems().size();
	}


	//handler分享结果
	private void handleShareResult(Intent data) {
		// Reads the shared files, the title text and the mentioned friend ids from the result,
		// then sends them as a space message.
		ArrayList<SyncFileCache> mList = (ArrayList<SyncFileCache>) data.getSerializableExtra("cacheFileList");
		String context = data.getStringExtra("title");
		ArrayList<Long> at_friend_id_list = (ArrayList<Long>) data.getSerializableExtra("at_friend_id_list");
		IdList ids = new IdList();
		ids.ids = at_friend_id_list;
		ChallengeMenuDialog.sendSpaceMessage(data, mList, context, ids, CampusInfoFragment.this);
	}

	protected int getMediaType() {
		// Maps typeCode "20" through "24" to 3, 4, 5, 6 and 2; any other code gives 1. Example:
		// "22" gives 5.
		int type = 1;

		if (typeCode.equals(String.valueOf(20))) {
			type = 3;
		} else if (typeCode.equals(String.valueOf(21))) {
			type = 4;
		} else if (typeCode.equals(String.valueOf(22))) {
			type = 5;
		} else if (typeCode.equals(String.valueOf(23))) {
			type = 6;
		} else if (typeCode.equals(String.valueOf(24))) {
			type = 2;
		}

		return type;
	}

	@Override
	public void onSuccess(int taskId) {
		// Both upload callbacks run a non-silent reload from page 0.
		reloadData();
	}

	@Override
	public void onResult(int taskId) {
		reloadData();
	}

	public String getSchoolId(){
		return schoolId;
	}

	@Override
	public String getSpaceOwnerId(){
		return campusId;
	}

	@Override
	public String getSpaceType(){
		return cityId;
	}

	@Override
	public String getMessageType(){
		return areaId;
	}


	protected void reloadData() {
		// Posted so callers on any thread can trigger it; loadData skips the reload if a load is
		// already running.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				loadData(false);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}


	//注册空间消息接收者
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Removes the items tagged with the broadcast's infoId; columns are rebuilt and the
			// grid redrawn only if something was removed.
			if (BroadcastActions.waterfallNotifyAction.equals(action)) {
				if(adapter!=null){
					String infoId = intent.getStringExtra("infoId");
					boolean isChanged = adapter.removeItemsByTag(infoId);
					if (isChanged) {
						waterFallGrid.initColumns();
						adapter.notifyDataSetChanged();
						scrollView.requestLayout();
					}
				}
			}
		}
	};

	private void registerReceiver2() {
		IntentFilter filter = new IntentFilter(BroadcastActions.waterfallNotifyAction);
		// Registered on the application context, so it stays active until unregisterReceiver2 runs
		// from onDestroyView.
		BaseApplication.getInstance().registerReceiver(receiver, filter);
	}

	private void unregisterReceiver2() {
		// Exceptions are caught, for example when the receiver was never registered.
		try {
			BaseApplication.getInstance().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
