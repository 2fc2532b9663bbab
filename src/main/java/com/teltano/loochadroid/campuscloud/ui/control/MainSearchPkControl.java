/*
 * A pull-to-refresh list of PK-area entries for one category, filled from a local cursor in pages
 * of ten and topped up from the server as the user scrolls or pulls. The inner LoadTask does three
 * kinds of work: a server fetch (type 1), a local page query (type 2), and a local query that may
 * then start a server refresh (type 3). A server fetch only reports a count; rows reach the
 * adapter through a local query, run when a content observer sees data change or when
 * loadCurrentPage is called. The fields page, loading, hasCachedData, localDataLoaded and
 * savedPage are shared by the scroll listener, refresh, the observers and LoadTask. initControl
 * must run before any load, because it creates the list, adapter and footer text that the loads
 * touch.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.PkAreaProcessor;
import com.teltano.loochadroid.provider.processor.common.CommandProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterPkArea;
import com.teltano.loochadroid.ui.adapter.CursorListAdapter;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.AppLogger;

/**
 * 搜索指定分类pk.
 * 
 */
public class MainSearchPkControl extends AbsMainPageControl{

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private CursorListAdapter adapter;
	/**
	 * Zero-based page index of the latest load; the scroll listener raises it before a load, and a
	 * failed or empty load lowers it again.
	 */
	private int page=0;
	private int pageSize=10;
	/**
	 * Guards against overlapping loads. After a successful server fetch it stays true until a
	 * local load (type 2 or 3) finishes.
	 */
	private boolean loading = false;
	private View footView;
	private TextView loadingText;
	private View scrollToTopView;
	private AbsListView.OnScrollListener scrollListener;
	private Uri contentUri=null;
	/**
	 * Set once any local query returns rows; while false, every load shows the footer text and a
	 * failed server fetch may show a no-data toast.
	 */
	private boolean hasCachedData=false;
	/**
	 * Reset after every server fetch completes, so it only affects the first server result after a
	 * type-3 load.
	 */
	private boolean localDataLoaded = false;//标识本地的数据是否加载完毕
	/**
	 * Page to go back to if the page-0 server fetch started by refresh fails.
	 */
	private int savedPage=0;
	private Animation loadingAnimation;
	private Handler handler = new Handler();
	private ViewGroup container;
	/**
	 * Reloads the current local page when data under the PK area URI changes, but only while a
	 * load is pending; this is how a successful server fetch reaches the list.
	 */
	private ContentObserver uriObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(loading)loadLocalPage(page,pageSize);
				}
			});
		}
	};

	/**
	 * A change on the refresh URI always goes back to the first page and reloads it from the local
	 * store.
	 */
	private ContentObserver homeObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					page=0;
					loadLocalPage(page, pageSize);
				}
			});
		}
	};

	private void registerObservers() {
		// Registered with descendants included, so changes to child URIs also trigger it.
		if(contentUri!=null) getContext().getContentResolver().registerContentObserver(contentUri, true, uriObserver);
		AppLogger.debug("morgan", new Object[]{"register waterfall observer home ",contentUri});
		getContext().getContentResolver().registerContentObserver(ProviderUris.PK_AREA_REFRESH_URI, true, homeObserver);
	}

	private void unregisterObservers() {
		getContext().getContentResolver().unregisterContentObserver(uriObserver);
		getContext().getContentResolver().unregisterContentObserver(homeObserver);
	}

	/**
	 * Loads the current page locally as type 3; when it finishes, a server refresh follows if
	 * there is no cached data or the always-refresh flag is set.
	 */
	public void loadCurrentPage(){
		new LoadTask(3,page,pageSize).execute(1, new Integer[0]);
	}

	/**
	 * Unregisters the observers first so that no reload is posted while the adapter is being torn
	 * down, then closes the adapter's cursor if it is still open.
	 */
	public void release(){
		unregisterObservers();
		if(listView!=null){
			listView.setAdapter(null);
			listView.setRecyclerListener(null);
			listView=null;
		}
		if(container!=null){
			container.removeAllViews();
			container=null;
		}
		if(adapter!=null){
			if(!(adapter.getCursor()==null||adapter.getCursor().isClosed())){
				adapter.getCursor().close();
			}
			adapter.release();
			adapter =null;
		}
	}

	public MainSearchPkControl(Context context, AttributeSet attrs){ super(context,attrs);}

	public MainSearchPkControl(Context context) { super(context); }

	protected int getCampusMainPageLayout(){return  R.layout.layout_campus_main_search_pk_control;}

	/**
	 * Runs its body only on the first call and returns true only then. It inflates the layout,
	 * builds the list, sets up the scroll listener and registers the observers.
	 */
	@Override
	public boolean initControl() {
		boolean ret = false;
		super.initControl();
		if(!(isInitDone())){
			AppLogger.debug("MainSearchPkControl", new Object[]{"initControl"});
			setInitDone(true);
			contentUri= ProviderUris.PK_AREA_URI;
			LayoutInflater.from(getContext()).inflate(getCampusMainPageLayout(), this, true);
			setBackgroundColor(Color.WHITE);
			LinearInterpolator li = new LinearInterpolator();
			// Spins a full turn about the view centre once per second and repeats without end.
			loadingAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			loadingAnimation.setInterpolator(li);
			loadingAnimation.setDuration(1000);
			loadingAnimation.setRepeatCount(Animation.INFINITE);
			loadingAnimation.setRepeatMode(Animation.RESTART);
			initViews(this);
			// Set before the scroll listener exists, so scrolling cannot start a server page until
			// the first local load has cleared the flag.
			loading = true;
			scrollListener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							// Shows the scroll-to-top button once the list has scrolled past its
							// first few positions.
							if (view.getLastVisiblePosition() > 5) {
								scrollToTopView.setVisibility(View.VISIBLE);
							} else {
								scrollToTopView.setVisibility(View.INVISIBLE);
							}
							// The count includes the footer, so this fires when the footer is
							// visible. For example, 10 rows plus the footer gives a count of 11;
							// reaching position 10 raises page from 0 to 1 and fetches page 1.
							if (!loading && view.getLastVisiblePosition() == view.getCount() - 1) {
								loadFromCloud(++page,pageSize);
							}
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
				}
			};
			listView.setOnScrollListener(scrollListener);
			registerObservers();
			ret = true;
		}
		return ret;
	}

	protected ListView getListView(){
		return  listView;
	}
	public PullToRefreshListView getPullToRefreshListView() {
		return pullToRefreshListView;
	}

	public AbsListView.OnScrollListener getOnScrollListener(){
		return scrollListener;
	}

	/**
	 * 初始化视图.
	 * @param groupView
	 */
	private void initViews(View groupView) {
		initRefreshList(groupView);
		if(getHeaderView()!=null) listView.addHeaderView(getHeaderView());
		// The footer holds loadingText, which showFootLoading and hideFootLoading use, so it must
		// be added before any load.
		listView.addFooterView(getFootView());
		adapter= createAdapter();
		listView.setAdapter(adapter);
		scrollToTopView = groupView.findViewById(R.id.id_campus_waterfall_scroll_to_top);
		scrollToTopView.setVisibility(View.INVISIBLE);
		scrollToTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTopView.setVisibility(View.INVISIBLE);
				listView.setSelection(0);
			}
		});
	}

	/**
	 * 初始化列表视图.
	 * @param groupView
	 */
	protected void initRefreshList(View groupView){
		pullToRefreshListView = (PullToRefreshListView) groupView.findViewById(R.id.id_water_fall_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView=pullToRefreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
				// The pull header is closed at once; progress is shown by the loading indicator
				// until the fetch ends.
				pullToRefreshListView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	/**
	 * 初始化adapter.
	 * @return
	 */
	protected CursorListAdapter createAdapter(){
		return new AdapterPkArea(getContext());
	}

	/**
	 * 刷新.
	 */
	public void refresh(){
		// Ignored while a load is in progress. Otherwise it remembers the page and fetches page 0.
		// For example, at page 3 a failed fetch leaves page at 0, and page is then put back to 3.
		if(loading){
			AppLogger.debug("MainSearchPkControl", new Object[]{"isLoading return."});
		}else{
			savedPage=page;
			page=0;
			loading=true;
			startLoadingAnimation();
			loadFromCloud(0,pageSize);
		}
	}

	public void startLoadingAnimation() {
		if(loadingIndicator!=null) loadingIndicator.startLoading();
	}

	public View getFootView(){
		// Inflates a new footer and replaces footView and loadingText on each call.
		footView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_main_search_pk_footview,null);
		loadingText = (TextView) footView.findViewById(R.id.id_campus_waterfall_loading);
		return footView;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){};

	public View getHeaderView(){
		return null;
	};

	/**
	 * 异步加载
	 */
	protected class LoadTask extends BaseAsyncTask<Integer, Void, Integer> {

		//1:从服务端加载 2:加载本地数据 3:加载本地数据后刷新
		private int loadType=1;
		/**
		 * These shadow the outer fields. The task reads its own copies and changes the control's
		 * page only through MainSearchPkControl.this.
		 */
		private int page,pageSize;

		public  LoadTask(int loadType,int page,int pageSize){
			this.loadType =loadType;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret=0;
			try{
				if(loadType == 1) {
					// The first page sends "0" to the server refresh and later pages send "1",
					// each with the category from getCompeteInfoType.
					if(this.page == 0){
						ret = PkAreaProcessor.getInstance().refreshFromServer(BaseApplication.getInstance(), "0",getCompeteInfoType());
					}else{
						ret = PkAreaProcessor.getInstance().refreshFromServer(BaseApplication.getInstance(), "1",getCompeteInfoType());
					}

				}else if(loadType == 2||loadType==3){
					Cursor cursor = PkAreaProcessor.getInstance().queryPkList(BaseApplication.getInstance(), String.valueOf(getCompeteInfoType()),this.page,pageSize);
					if(cursor==null) {
						ret=0;
					}
					else if(!cursor.moveToFirst()||cursor.getCount()<1){
						ret=0;
						if(MainSearchPkControl.this.page>0) MainSearchPkControl.this.page--;
						cursor.close();
					}else{
						hasCachedData=true;
						// Runs on a background thread, so the cursor is posted to the UI thread
						// before the adapter gets it.
						swapCursor(cursor);
						ret=cursor.getCount();
					}
				}else{
					loading = false;
					ret = CommandProcessor.getInstance().execute(BaseApplication.getInstance(), 7);
				}
			}catch (Exception e){
				e.printStackTrace();
				ret=0;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The context is cast to Activity, so the control must sit in an Activity; a finishing
			// Activity skips all UI updates.
			if(getContext()==null||((Activity)getContext()).isFinishing()) {
				return ;
			}
			if(loadType == 1){
				AppLogger.debug("MainSearchPkControl", new Object[]{"load from cloud complete"});
				try {
					// Zero or a negative result undoes the page step. If that leaves page at 0,
					// the page-0 fetch failed, so the saved page is restored and the spinner
					// stops.
					if(result <= 0) {
						if(MainSearchPkControl.this.page>0) MainSearchPkControl.this.page--;
						if(MainSearchPkControl.this.page==0){
							MainSearchPkControl.this.page=savedPage;
							stopLoadingAnimation();
						}
						// A result of 0 gives the no-data toast unless the local data has just
						// loaded, and -1 gives the network-error toast.
						if (result == 0 && !localDataLoaded) {
							ToastHelper.showToast(
									getContext(),
									getContext().getString(
											R.string.str_campus_activities_special_no_data),
									Toast.LENGTH_SHORT);
						} else if (result == -1) {
							ToastHelper.showToast(getContext(), getContext().getString(R.string.network_error_try_later),
									Toast.LENGTH_SHORT);
						} else {
							// Reached for 0 after a local load, or for negatives other than -1; it
							// toasts only when nothing has been cached.
							if (!hasCachedData || !localDataLoaded) {
								// 加载数据失败.
								ToastUtil
										.show(getContext(),
												getContext()
														.getString(
																R.string.str_campus_activities_special_no_data),
												Toast.LENGTH_SHORT);
							}
						}
						hideFootLoading();
						loading = false;
					}
					localDataLoaded = false;
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if(loadType==3||loadType == 2){
				AppLogger.debug("MainSearchPkControl", new Object[]{"complete local data loading"});
				// Every local load clears the busy flag and stops the spinner, even when it
				// returned no rows.
				loading=false;
				stopLoadingAnimation();
				if (3 == loadType) {
					localDataLoaded = true;
					if (CurrentUser.alwaysRefresh) {
						refresh();
					} else if (!hasCachedData) {//数据库中没有数据,自动刷新.
						refresh();
					}
				}
			}
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			loading=true;
			// The footer text shows for server fetches after the first page, or for any load while
			// nothing is cached yet.
			if((loadType == 1&&this.page>0)||!hasCachedData){
				showFootLoading();
			}
			super.onPreExecute();
		}
	}

	private void loadFromCloud(int page,int pageSize){
		new LoadTask(1,page,pageSize).execute(2, new Integer[0]);
	}

	private void loadLocalPage(int page, int pageSize){
		new LoadTask(2,page,pageSize).execute(1, new Integer[0]);
	}

	private void swapCursor(final Cursor cursor){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A released control has a null adapter, so a late result is not given to it.
				if (adapter != null) {
					adapter.changeCursor(cursor);
					hideFootLoading();
				}
			}
		});
	}

	/**
	 * Category key for both the server refresh and the local query; it is 0 here, and subclasses
	 * can override it.
	 */
	protected int getCompeteInfoType(){
		return 0;
	}


	/**
	 * Uses the footer text created in getFootView, so this must not run before initViews.
	 */
	private void showFootLoading(){
		loadingText.setVisibility(View.VISIBLE);
	}

	private void hideFootLoading(){
		loadingText.setVisibility(View.INVISIBLE);
	}

	private void stopLoadingAnimation() {
		if(loadingIndicator!=null){
			AppLogger.debug("MainSearchPkControl", new Object[]{"clear animation"});
			loadingIndicator.stopLoading();
		}
	}

	@Override
	public boolean isPullToRefreshEnabled() {
		return false;
	}

}
