/*
 * Base view for screens that load data asynchronously in two ways: a page request run by
 * UpdateTask on a background thread, and a cursor query run through QueryHandler.
 * usesContentUpdate picks whether the page request goes to ContentResolver.update or to
 * CampusDataRouter.dispatch, and whether startQuery runs at all. Subclasses supply tokens, URIs,
 * ordering and layout through overridable getters, and the control caches the token and URI on
 * first use until reset() clears them. loadPage sets requestingData so only one request runs at a
 * time, and resetRequestState clears it when a matching result comes back. Static helpers filter,
 * merge and copy QueryCollection results.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.provider.CampusDataRouter;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.model.server.PageCollection;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.ui.view.invalidate.Invalidatable;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAsyncControl extends RCRelativeLayout implements Invalidatable {	

	/**
	 * One handler per control, created in each constructor before any query can start.
	 */
	public QueryHandler queryHandler;

	public Uri asyncQueryUri;
	public ArrayList<String> selectionArgs;
	/**
	 * 0 for tokens and null for URIs mean not yet resolved; startQuery and loadPage fill them from
	 * the getters on first use, and reset() puts these values back.
	 */
	public int asyncQueryToken = 0;
	public int asyncUpdateToken = 0;
	public Uri asyncUpdateUri = null;	
    
    protected LoadMoreListener invalidateListener;
    private boolean  viewInitialized=false;
    protected View loadingArea;
    protected View loadingProgress;
    protected TextView loadingTips;
    
    /**
     * True from loadPage until resetRequestState runs; while set, further loadPage calls are
     * dropped.
     */
    protected  boolean  requestingData = false;
    protected  boolean  requestPending = false;
    protected  String pageIndex = "0";    
    protected boolean dataLoaded = false;
    /**
     * Set by loadFirstPage; cleared when a request finishes or when a new one is dropped as a
     * duplicate.
     */
    protected boolean fromAutomaticRequest = false;
    protected boolean firstRequest = true;

	public void setDataLoaded(boolean selected) {
		this.dataLoaded = selected;
	}
    
    public void setFromAutomaticRequest(boolean value){
    	fromAutomaticRequest = value;
    }

	protected int selectedIndex = 0;
    
    //已经执行完恢复状态及复位
	protected void resetRequestState(int result, boolean fromProvider){
		// The base ignores result and fromProvider and acts only while a request is marked
		// running, so a second completion for the same request changes nothing.
		if(requestingData){
			AppLogger.debug("AsyncControl", "reset isRequestData");
			requestingData = false;
			fromAutomaticRequest = false;
		}
	}

	protected void onUpdateResult(Object result){
		// Receives results from CampusDataRouter when usesContentUpdate() is false; by default it
		// only releases the request flag.
		resetRequestState(1, true);
	}
    
    /**
     * 获取当前页面的请求地址，参数等是否需要自动加载
     * 
     */
    public boolean shouldAutoLoad(){
    	return true;
    }
    
    public void clearSelectionArgs(){
		this.selectionArgs.clear();
	}
    
    public AbstractAsyncControl(Context context) {
		super(context);
		queryHandler = new QueryHandler(context,this);
		selectionArgs = new ArrayList<>();
	}

	public AbstractAsyncControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		queryHandler = new QueryHandler(context,this);
		selectionArgs = new ArrayList<>();
	}
	
	/**构建自己的ContentView
	 * 
	 */
	@Override
	public void inflateContent(Context ctx){		
		// The loading views may be absent from the layout and stay null, which is why hideLoading7
		// and showLoading check them; the area starts hidden.
		LayoutInflater.from(ctx).inflate(getInflateLayout(), this, true);
		loadingArea = this.findViewById(R.id.id_campus_loading_area);
		loadingProgress = this.findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_pb);
		loadingTips = (TextView) this.findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_tips);
		if(null != loadingArea){
			loadingArea.setVisibility(View.GONE);
		}
		// Keeps initialize from inflating the layout a second time.
		viewInitialized = true;
	}
	
	public int getAsyncQueryToken(){
		return 0;
	}
	
	public Uri getAsyncQueryUri(){
		return null;
	}
	
	/**
	 * 进行异步链接查询
	 * 
	 * */
	public static class QueryHandler extends AsyncQueryHandler{
		/**
		 * Weak so a pending query does not keep a discarded control, and through it its Activity,
		 * alive.
		 */
		private final WeakReference<AbstractAsyncControl> controlRef;
		public QueryHandler(Context context,AbstractAsyncControl control) {
			// Uses the application context's resolver, so the handler holds no reference to the
			// Activity context.
			super(context.getApplicationContext().getContentResolver());
			this.controlRef = new WeakReference<AbstractAsyncControl>(control);
		}
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			try{
				AbstractAsyncControl control = controlRef.get();
				// The control has been collected and nobody will read the cursor, so it is closed
				// here.
				if(control == null){
					if(cursor != null && !cursor.isClosed()){
						cursor.close();
					}
					return;
				}
				// Only results for the control's current query token are delivered; results from
				// an earlier token are closed.
				if(control.asyncQueryToken == token){
					// Assumes the control's context is an Activity; any other context makes the
					// cast throw, and the catch below closes the cursor.
					Activity activity = (Activity)control.getContext();
					if(activity != null && !activity.isFinishing()){
						// From here onQueryResult has the open cursor and is responsible for
						// closing it.
						control.onQueryResult(cursor);
					} else {
						if(cursor != null && !cursor.isClosed()){
							cursor.close();
							cursor = null;
						}
					}
				} else {
					if(cursor != null && !cursor.isClosed()){
						cursor.close();
						cursor = null;
					}
				}
			}catch(Exception e){
				// Any failure, including one thrown by onQueryResult, ends with the cursor closed
				// if it is still open.
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
					cursor = null;
				}
				e.printStackTrace();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
		
		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			try{
				AbstractAsyncControl control = controlRef.get();
				if(control == null){					
					return;
				}
				// Only an update started under the current update token releases the request flag.
				if(control.asyncUpdateToken == token){
					control.resetRequestState(result, true);				
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onUpdateComplete(token, cookie, result);
		}	
	}
	
	/**
	 * 提供query查询,通过异步查询数据
	 */
	protected void startQuery(){
		// Cursor queries run only for controls whose data comes through the content provider.
		if (usesContentUpdate()){
			// With the default getAsyncQueryToken of 0 the token stays 0, so the getter is
			// consulted again on every call.
			if(asyncQueryToken == 0){
				asyncQueryToken = getAsyncQueryToken();
			}
			
			if(asyncQueryUri == null){
				asyncQueryUri = getAsyncQueryUri();
			}
			
			clearSelectionArgs();
			String[] selectArgs = null;
			// AsyncQueryHandler takes an array; an empty list is sent as one empty-string argument
			// rather than null.
			if(selectionArgs.size() > 0){
				selectArgs = new String[selectionArgs.size()];
				selectionArgs.toArray(selectArgs);
			}else{
				selectArgs = new String[]{""};
			}
			
			//取消异步查询开启新的异步查询
			queryHandler.cancelOperation(asyncQueryToken);
			queryHandler.startQuery(asyncQueryToken, null, asyncQueryUri, null, null, selectArgs, getOrderBy());
		}
	}
	
	/**
	 * 对数据进行更新
	 * */
	protected int getAsyncUpdateToken(){
		// -1 is the value loadPage reads as no update available, so no UpdateTask starts unless a
		// subclass overrides this and getAsyncUpdateUri.
		return -1;
	}

	protected Uri getAsyncUpdateUri(){
		return null;
	}
	
	/**
	 * Runs one page request off the main thread and reports back on it. The token captured in the
	 * constructor is compared in onPostExecute with getAsyncUpdateToken(), so a result from before
	 * the token changed leaves the control alone.
	 */
	public static class UpdateTask extends AsyncTask< Void, Void, Object>{		
		private Uri uri;
		private ArrayList<String> selectionArgs;		
		private WeakReference<AbstractAsyncControl> controlRef = null;		
		private int token;
		public UpdateTask(Uri uri,ArrayList<String> selectionArgs,AbstractAsyncControl control){
			this.uri = uri;
			// Keeps the control's own list, not a copy, so the arguments used are whatever the
			// list holds when doInBackground runs.
			this.selectionArgs = selectionArgs;
			this.controlRef = new WeakReference<AbstractAsyncControl>(control);
			this.token = control.asyncUpdateToken;
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			return performUpdate(params);
		}
		/**
		 * Yields the row count from ContentResolver.update, whatever CampusDataRouter.dispatch
		 * returns, or -4 when the control has been collected.
		 */
		protected Object performUpdate(Void... params){
			String[] selectArgs = null;
			if(selectionArgs.size() > 0){
				selectArgs = new String[selectionArgs.size()];
				selectionArgs.toArray(selectArgs);
			}else{
				selectArgs = new String[]{""};
			}
			AbstractAsyncControl control = controlRef.get();
			if(control == null)
				return -4;
			
			if(control.usesContentUpdate())
				return BaseApplication.getInstance().getApplicationContext().getContentResolver().update(uri, null, null, selectArgs) ;
			else 
				return CampusDataRouter.getInstance().dispatch(uri, selectArgs);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			AbstractAsyncControl control = controlRef.get();
			if(control != null){
				AppLogger.debug("AbstractAsyncControl", "updateComplete and result is: " , result);
				// Compares with the getter rather than the cached asyncUpdateToken field; the
				// request flag is released only on a match.
				if(token == control.getAsyncUpdateToken()){
					if(control.usesContentUpdate()){
						// On the content path performUpdate returns a boxed int, so this cast
						// holds.
						control.resetRequestState((Integer)result, true);
					}else{
						control.onUpdateResult(result);
					}
				}				
			}
		}
	}
	protected UpdateTask updateTask;
	
	protected boolean usesContentUpdate(){
		return true;
	}
	
	public void loadFirstPage(){
		// Marks the load as automatic before asking for page "0"; if a request is already running,
		// loadPage clears the mark again and returns.
		fromAutomaticRequest = true;
		loadPage("0");		
	}
	
	public void loadPage(String page){
		AppLogger.debug("AbstractAsyncControl", "startGetNetResAndUpdate and pageIndex is: " , page  , " and isRequestData is: " , requestingData);
		// A request is already running: this one is dropped rather than queued.
		if(requestingData){
			fromAutomaticRequest = false;
			return ;
		}
		requestingData = true;
		// Resolved once and then cached until reset().
		if(asyncUpdateToken == 0){
			asyncUpdateToken = getAsyncUpdateToken();
		}
		
		if(asyncUpdateUri == null){
			asyncUpdateUri = getAsyncUpdateUri();
		}
		
		// Nothing to load, so the flag is released at once and later calls are not blocked.
		if(asyncUpdateToken == -1 || asyncUpdateUri == null){			
			requestingData =  false;
			return;
		}	
		this.pageIndex = page;		
		//获取数据
		clearSelectionArgs();		
		startUpdateTask();
	}
	
	protected void startUpdateTask(){
		if(updateTask != null){
			// A cancelled AsyncTask never reaches onPostExecute, so the older task's result is not
			// delivered.
			updateTask.cancel(true);
		}		
		updateTask = new UpdateTask(asyncUpdateUri,selectionArgs,this);
		updateTask.execute();		
	}
	
	protected String getOrderBy(){
		return null;
	}
	
	//隐藏loadingArea
	protected void hideLoading7(){
		if(null != loadingArea){
			loadingArea.setVisibility(View.GONE);
		}
	}
	
	//显示loadingArea
	protected void showLoading(){
		if(null != loadingArea){
			loadingArea.setVisibility(View.VISIBLE);
		}
	}
	
	private AsyncControlListener queryCompleteListener = null;
	public static interface AsyncControlListener{
		public void onResult(Object result);			
	}
	
	public void setQueryCompleteListener(AsyncControlListener listener){
		this.queryCompleteListener = listener;
	}

	protected boolean hasQueryListener(){
		return queryCompleteListener != null;
	}
	
	protected void notifyQueryComplete(Object result){
		if(this.hasQueryListener()){			
			this.queryCompleteListener.onResult(result);	
		}
	}

	public void onQueryResult(Cursor cursor){
		
	}
	

	public void initialize() {
		if(!this.viewInitialized){
			inflateContent(getContext());
		}
		if(!usesContentUpdate()){
			this.loadFirstPage();
		}
	}
	
	public boolean isFirstRequest() {
		return firstRequest;
	}

	public void setmFirstRequest(boolean mFirstRequest) {
		this.firstRequest = mFirstRequest;
	}
    
    /**
     * Called when the screen showing this control comes back to the front.
     */
    public void onResume(){
    }

    /**
     * Called when the screen showing this control goes to the back.
     */
    public void onPause(){
    	pause();
    }

    /**
     * Called when the screen showing this control is destroyed.
     */
    public void onDestroy(){
    }

    /**
     * As AbstractAsyncLinearControl's: the fragment's or Activity's, so that its onActivityResult
     * hands the result to the control (View's own method would keep it from them).
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getFragment() != null) {
            CampusActivityManager.startFragmentForResultIfAllowed(getFragment(), intent, requestCode);
        } else {
            CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, requestCode);
        }
    }

    public boolean isRequesting(){
    	return requestingData;
    }

    public boolean isRefreshable(){
    	return false;
    }

	@Override
	public void setInvalidateListener(LoadMoreListener invalidateListener) {
		this.invalidateListener = invalidateListener;
	}	
	
	public void reset(){
		asyncQueryToken = 0;
		asyncQueryUri = null;
		asyncUpdateToken = 0;
		asyncUpdateUri = null;
	}
	/**
     * 工具方法 ArrayAdapter中填充数据
     * 
     */
    public static <S,E extends QueryCollection<S>>void fillAdapter(E result,ArrayAdapter<S> adapter){
    	// Replaces the adapter's contents with the result's list in order; a null result or list
    	// leaves it empty, and a null adapter makes this do nothing.
    	if(adapter != null){
    		adapter.clear();
			if(result != null && result.getList() != null){
				for(int i = 0; i < result.getList().size(); i++){
					adapter.add(result.getList().get(i));
				}
			}
    	}
    }
    
    //移除 disabled 为 true 或 1 的条目
    public static <S extends ServerEntity,E extends QueryCollection<S>> E removeDisabled(E result){
    	if(result != null && result.getList() != null && !result.getList().isEmpty()){
    		// Iterates over a copy so entries can be removed from the live list without a
    		// ConcurrentModificationException; the same collection comes back, changed in place.
    		List<S> entities = new ArrayList<>(result.getList());
			for(S entity : entities){
				if(entity.getDisabled() != null && (TextUtils.equals("true", entity.getDisabled()) || TextUtils.equals("1", entity.getDisabled()))){
					result.getList().remove(entity);
				}
			}	
    	}
    	return result;
    }
    
    /**
     * 合并两个结果集,filterBefore 为 true 时新数据插入到前面,并同步分页信息
     *
     */
    protected static <S extends ServerEntity,E extends QueryCollection<S>> E mergeCollections(E result,E newResult,boolean filterBefore){
    	// With one side missing, the other is returned after its disabled entries are dropped.
    	if(result == null){
    		return removeDisabled(newResult);
    	}else if(newResult == null){
    		return removeDisabled(result);
    	}else{
    		List<S> list = result.getList();
			if(filterBefore)
			{
				// Walking the new list backwards and inserting each at index 0 keeps its order at
				// the front: list [C, D] with new [A, B] becomes [B, C, D], then [A, B, C, D].
				for (int i = newResult.getList().size()-1; i >= 0; i--) {
					S s = newResult.getList().get(i);
					list.remove(s);
					// An entry counts as enabled only when disabled is null, "false" or "0"; any
					// other value is left out, and because the equal old entry was removed first,
					// a newly disabled entry disappears from the list.
					if (s.getDisabled() == null || TextUtils.equals("false", s.getDisabled()) || TextUtils.equals("0", s.getDisabled())) {
						list.add(0, s);
					}
				}
				// When prepending, only the after marker is taken from the new page; before keeps
				// its old value.
				result.setAfter(newResult.getAfter());	// 更新 after
			}
			else
			{
				// Appends the new entries in order, each replacing an equal entry already in the
				// list.
				for (int i = 0; i < newResult.getList().size(); i++) {
					S s = newResult.getList().get(i);
					list.remove(s);
					if (s.getDisabled() == null || TextUtils.equals("false", s.getDisabled()) || TextUtils.equals("0", s.getDisabled())) {
						list.add(s);
					}
				}
				result.setBefore(newResult.getBefore());	// 更新 before
				result.setAfter(newResult.getAfter());	// 更新 after
			}
    		// Page index and limit are copied only when both collections are PageCollection.
    		if(newResult instanceof PageCollection && result instanceof PageCollection){
    			((PageCollection)result).setIndex(((PageCollection)newResult).getIndex());
    			((PageCollection)result).setLimit(((PageCollection)newResult).getLimit());
    		}
    	}
    	return result;
    }
}
