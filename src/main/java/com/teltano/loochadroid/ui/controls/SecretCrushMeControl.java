/*
 * Shows how many people have a secret crush on the current user and lets the user spend credit to
 * reveal one. On inflation it loads realtime info in the background and passes it to
 * requestUnlock. Each RefreshCountsTask then recomputes the three counters and calls
 * setLayoutUnLockValue. That method picks one of four layouts: an empty unlocked list, nothing
 * left to unlock, the SecretCrushUnlockControl list, or up to three lock tiles. Tapping a tile
 * looks up the cost, asks for confirmation and runs UnlockTask. All background tasks reach the
 * control only through weak references, so they skip their UI work once it has been garbage
 * collected.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.model.server.Relations;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.processor.ChatProcessor;
import com.teltano.loochadroid.provider.processor.OnceSyncProcessor;
import com.teltano.loochadroid.provider.processor.SignUpProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class SecretCrushMeControl extends RCRelativeLayout implements View.OnClickListener,SecretCrushUnlockControl.DataChangeListener{
	private TextView countRemindText;
	private TextView countRemindAidText;
	private Button unlockButton;
	private LinearLayout lockLayout;
	private View lockItem0;
	private View lockItem1;
	private View lockItem2;
	private SecretCrushUnlockControl unlockControl;
	private TextView noDataText;
	private Button lockButton;
	
	private CustomProgressDialog progressDialog;
	private CustomDialog confirmDialog;
	private UnlockTask unlockTask;
	/**
	 * crushCount is filled from the relationed count, consumedCount from the pending count
	 * (relation state "1") and unlockedCount from relations in state "2". crushCount minus the
	 * other two is the number of lock tiles still shown.
	 */
	private int crushCount = 0,consumedCount = 0,unlockedCount = 0;
	/**
	 * True while the unlocked list is on screen. It is set at the end of setLayoutUnLockValue,
	 * toggled by the main button, and checked by onDataChanged.
	 */
	private boolean unlocked = false;
	/**
	 * Set when a lock tile is tapped and read later by startUnlockTask after the user confirms, so
	 * it must be assigned before the dialog opens.
	 */
	private long pendingCost;
	/**
	 * Only the first requestUnlock shows the loading dialog and fetches the relation list;
	 * requestUnlock clears this flag afterwards, so later refreshes use locally stored counts
	 * only.
	 */
	private boolean showProgress = true;
	
	public SecretCrushMeControl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SecretCrushMeControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecretCrushMeControl(Context context) {
		super(context);
	}
	
	@Override
	public void onResume(){
		if(unlockControl != null){
			unlockControl.onResume();
		}
	}
	
	@Override
	public void onPause(){
		if(unlockControl != null){
			unlockControl.onPause();
		}
	}
	
	/**
	 * Cancels a running unlock and drops it so a new one can be created. Refresh and realtime-info
	 * tasks already in flight are not cancelled here and rely on their weak references instead.
	 */
	@Override
	public void onDestroy(){
		if(unlockControl != null){
			unlockControl.onDestroy();
		}
		if(unlockTask != null){
			unlockTask.cancel(true);
			unlockTask = null;
		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_secret_crush_me_body;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		// The bottom padding comes from the base library's resources, not from this module's R.
		setPadding(0, 0, 0,getResources().getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_page_margin));
		countRemindText = (TextView) findViewById(R.id.id_secret_crush_me_count_remind);
		countRemindAidText = (TextView) findViewById(R.id.id_secret_crush_me_count_remind_aid);
		unlockButton  = (Button) findViewById(R.id.id_secret_crush_me_unlock_btn);
		lockLayout = (LinearLayout) findViewById(R.id.id_secret_crush_click_lock_layout);
		lockItem0 = findViewById(R.id.id_secret_crush_click_lock_item_0);
		lockItem1 = findViewById(R.id.id_secret_crush_click_lock_item_1);
		lockItem2 = findViewById(R.id.id_secret_crush_click_lock_item_2);
		unlockControl = (SecretCrushUnlockControl) findViewById(R.id.id_secret_crush_click_unlock_layout);
		noDataText = (TextView) findViewById(R.id.id_secret_crush_me_nodate_txt);
		lockButton = (Button) findViewById(R.id.id_secret_crush_me_lock);
		// Registers this control so that changes inside the unlocked list trigger a reload through
		// onDataChanged; the child is inflated explicitly right after.
		unlockControl.setDataChangeCallBack(this);
		unlockControl.inflateContent(context);
		unlockButton.setOnClickListener(this);
		lockItem0.setOnClickListener(this);
		lockItem1.setOnClickListener(this);
		lockItem2.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		// Starts with the current, initially locked, mode; the loaded info then drives the first
		// full refresh with a progress dialog.
		new LoadRealtimeInfoTask(unlocked,this).execute(2, new Void[0]);
	}
	
	/**
	 * Updates the three in-memory counters but persists only crushCount, as a string under
	 * "name_crush_count" in the "visitor_info" preferences; commit writes synchronously.
	 */
	private void saveCounts(int crushCount,int consumedCount,int unlockedCount){
		this.crushCount = crushCount;
		this.consumedCount = consumedCount;
		this.unlockedCount = unlockedCount;
		SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences("visitor_info", 0);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("name_crush_count", String.valueOf(this.crushCount));
		mEditor.commit();
	}
	
	/**
	 * 根据解锁状态设置布局
	 */
	private void setLayoutUnLockValue(boolean unlock){
		// Unlocked mode shows unlockedCount and locked mode shows crushCount. The number is
		// formatted into the string and then found again with indexOf so that only it gets
		// coloured and bolded.
		String countStr = String.valueOf(unlock?unlockedCount:crushCount);
		String remindStr = getContext().getString(unlock?R.string.secret_crush_me_count_unlock:R.string.secret_crush_me_count_remind,countStr);
		int startPosition = remindStr.indexOf(countStr);
		// Example: countStr "12" found at index 4 gives a span from 4 to 6, with the end
		// exclusive.
		int endPosition = startPosition + countStr.length();
		SpannableString countRemindSpannable = new SpannableString(remindStr);
		ForegroundColorSpan textColorSpan = new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.secret_remind_color));
		countRemindSpannable.setSpan(textColorSpan, startPosition, endPosition,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
		countRemindSpannable.setSpan(bold, startPosition, endPosition,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		countRemindText.setText(countRemindSpannable);
		countRemindAidText.setText(unlock?R.string.secret_crush_me_count_unlock_aid:R.string.secret_crush_me_count_remind_aid);
		unlockButton.setText(unlock?R.string.string_campus_return:R.string.secret_crush_unlock);
		// Both buttons are re-enabled on every call; the nothing-to-unlock branch below may
		// disable the unlock button again.
		lockButton.setClickable(true);
		unlockButton.setClickable(true);
		// Branch order matters. The unlocked-but-empty case comes first, then the locked case with
		// no remaining crushes, then the normal unlocked list, and last the lock tiles.
		if(unlockedCount == 0 && unlock){
			//无数据显示情况
			noDataText.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.VISIBLE);
			lockLayout.setVisibility(View.GONE);
			unlockControl.setVisibility(View.GONE);
			noDataText.setText(getContext().getString(R.string.secret_crush_no_unlock));
			lockButton.setText(getContext().getString(R.string.secret_crush_lock_btn));
		}else if(crushCount-consumedCount-unlockedCount <= 0 && !unlock){
			noDataText.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.GONE);
			lockLayout.setVisibility(View.GONE);
			unlockControl.setVisibility(View.GONE);
			// With crushCount 0 there is nothing to toggle, so the unlock button stays disabled.
			// Otherwise it stays clickable so the user can still view the unlocked ones.
			if(crushCount == 0){
				//未添加任何想他人显示以及没有人想自己显示
				unlockButton.setClickable(false);
				noDataText.setText(R.string.secret_crush_no_lock);
			}else{
				//添加了想他人名单，但是名单中的状态全部为已解锁
				unlockButton.setClickable(true);
				noDataText.setText(R.string.secret_crush_all_unlock);
			}
		}else if(unlock){
			lockLayout.setVisibility(View.GONE);
			unlockControl.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			lockButton.setVisibility(View.GONE);
		}else{
			lockLayout.setVisibility(View.VISIBLE);
			unlockControl.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
			lockButton.setVisibility(View.GONE);
			// The remaining count picks how many tiles show: 1 shows one, 2 shows two, and 3 or
			// more shows all three. Zero or below never reaches here. Example: 10 crushes, 4
			// pending and 3 unlocked leave 3, so all three tiles appear.
			switch (crushCount-consumedCount-unlockedCount) {
			case 1:
				lockItem0.setVisibility(View.VISIBLE);
				lockItem1.setVisibility(View.GONE);
				lockItem2.setVisibility(View.GONE);
				break;
			case 2:
				lockItem0.setVisibility(View.VISIBLE);
				lockItem1.setVisibility(View.VISIBLE);
				lockItem2.setVisibility(View.GONE);
				break;
			default:
				lockItem0.setVisibility(View.VISIBLE);
				lockItem1.setVisibility(View.VISIBLE);
				lockItem2.setVisibility(View.VISIBLE);
				break;
			}
		}
		// Recorded last so that onClick and onDataChanged see the mode that is now displayed.
		unlocked = unlock;
	}

	/**
	 * Reloads only while the unlocked list is visible; changes are ignored while the lock tiles
	 * show.
	 */
	@Override
	public void onDataChanged() {
		if(unlocked){
			requestUnlock(unlocked,null);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_secret_crush_me_unlock_btn){
			// Toggles between the locked and unlocked views; in unlocked mode this button carries
			// the return label.
			requestUnlock(unlocked?false:true,null);
		}else if(v.getId() == R.id.id_secret_crush_click_lock_item_0 || v.getId() == R.id.id_secret_crush_click_lock_item_1 ||v.getId() == R.id.id_secret_crush_click_lock_item_2){
			// The cost is looked up under function key "1001". A result of -1 means no cost is
			// known yet, so instead of a dialog a credit sync starts and a wait toast is shown.
			pendingCost = ChatProcessor.getInstance().getFunctionCost(String.valueOf(1001));
			if(pendingCost != -1){
			    String message = getResources().getString(R.string.secret_crush_unlock_dialog_message);
			    showConfirmDialog(message,pendingCost);
			}else{
				ToastHelper.showToast(getContext(),R.string.wait_sync_credit,Toast.LENGTH_SHORT);
				ChatProcessor.getInstance().syncCredit();
			}
		}else if(v.getId() == R.id.id_secret_crush_me_lock){
			// This button appears only with the empty unlocked list and returns to the locked
			// view.
			requestUnlock(false,null);
		}
	}

	/**
	 * 显示提示框
	 */
	private void showConfirmDialog(String message,long cost){
		// The dialog is built once and reused, with later calls replacing only the message and the
		// credit text. The positive button always calls startUnlockTask, which reads the current
		// pendingCost.
		if(confirmDialog==null){
			confirmDialog = new CustomDialog.Builder(getContext()).
					setIcon(R.drawable.ic_credit_decrease_new).setTitle(R.string.secret_crush_unlock_dialog_title).setMessage((CharSequence) message).setCreditText("-"+cost).
	                setTitleColor(getResources().getColor(com.teltano.loochadroid.R.color.custom_dialog_title)).setPositiveButton(com.teltano.loochashareutil.R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				startUnlockTask();
				}
			}).setNegativeButton(com.teltano.loochashareutil.R.string.cancel, null).create();
		}else{
			confirmDialog.setContentText(message);
			confirmDialog.setCreditText("-"+cost);
		}
		confirmDialog.show();
	}

	/**
	 * 显示提示进度条
	 */
	private void showProgressDialog(int resid){
		// One progress dialog is shared by loading and unlocking; only its message changes.
		if(progressDialog == null){
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setMessageRes(resid);
			progressDialog.setIndeterminate(true);
		}else{
			progressDialog.setMessageRes(resid);
		}
		progressDialog.show();
	}
	
	/**
	 * 隐藏提示进度条
	 */
	private void dismissProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Refreshes in the current mode without clearing showProgress, so it fetches from the server
	 * only if no requestUnlock has run yet.
	 */
	public void refreshRelations(){
		RefreshCountsTask refreshCountsTask = new RefreshCountsTask(showProgress,unlocked,null,this);
		refreshCountsTask.setCounts(crushCount,consumedCount,unlockedCount);
		refreshCountsTask.execute(2, new String[0]);
	}
	
	/**
	 * Each call starts a new refresh seeded with the current counters as fallbacks, then clears
	 * showProgress so only the first call shows the dialog and queries relations.
	 */
	private void requestUnlock(boolean unlock,StudentRealtimeInfo realtimeInfo){
		RefreshCountsTask refreshCountsTask = new RefreshCountsTask(showProgress,unlock,realtimeInfo,this);
		refreshCountsTask.setCounts(crushCount,consumedCount,unlockedCount);
		refreshCountsTask.execute(2, new String[0]);
		showProgress = false;
	}

	
	private void startUnlockTask(){
		// A confirm while an unlock is still pending or running is ignored.
		if(unlockTask == null || unlockTask.getStatus() == BaseAsyncTask.Status.FINISHED){
			unlockTask = new UnlockTask(pendingCost,this);
			unlockTask.execute(2, new String[0]);
		}
	}
	
	/**
	 * Recomputes the counters in the background and applies them to the control. The result is -1
	 * for a connection failure and -2 in all other cases.
	 */
	private static class RefreshCountsTask extends BaseAsyncTask<String,Void,Integer>{
		private boolean showProgress = true;
		private WeakReference<SecretCrushMeControl> controlRef;
		private boolean unlocked;
		private int relationedCount = 0,pendingCount = 0,unlockedCount = 0;
		private StudentRealtimeInfo realtimeInfo;
		public RefreshCountsTask(boolean showProgress,boolean unlocked,StudentRealtimeInfo realtimeInfo,SecretCrushMeControl control){
			this.showProgress = showProgress;
			this.unlocked = unlocked;
			this.realtimeInfo = realtimeInfo;
			controlRef = new WeakReference<SecretCrushMeControl>(control);
		}
		
		/**
		 * Seeds the counters with the control's values; doInBackground replaces them with fresher
		 * ones where it can.
		 */
		public void setCounts(int relationedCount,int pendingCount,int unlockedCount){
			this.relationedCount = relationedCount;
			this.pendingCount = pendingCount;
			this.unlockedCount = unlockedCount;
		}
		
		@Override
		protected void onPreExecute() {
			if(showProgress && controlRef != null && controlRef.get() != null){
				controlRef.get().showProgressDialog(R.string.pull_to_refresh_more_label);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// relationed_count from the realtime info wins. A non-integer value, or no info at
			// all, falls back to the processor's stored count.
			if(realtimeInfo != null){
				try{
					relationedCount = Integer.parseInt(realtimeInfo.relationed_count);
				}catch(NumberFormatException e){
					relationedCount = SignUpProcessor.getInstance().getRelationedCount();
				}	
			}else{
				relationedCount = SignUpProcessor.getInstance().getRelationedCount();
			}
			pendingCount = OnceSyncProcessor.getInstance().getAwaitingCount();
	    	unlockedCount = OnceSyncProcessor.getInstance().getAwaitingUnlockedCount();
	    	// In progress mode, publishProgress first paints the local counts, then the relation
	    	// list is fetched and recounted. State "1" adds to pendingCount, state "2" adds to
	    	// unlockedCount, and other states are ignored. A null list keeps the local counts.
	    	if(showProgress){
	    		publishProgress(new Void[0]);
	    		try{
	    			Relations relation = OnceSyncProcessor.getInstance().getRelations();
	    			if(relation != null && relation.relations != null) {
	    				pendingCount = 0;
	    				unlockedCount = 0;
	    				for(Relation item:relation.relations){
	    					if(String.valueOf(1).equals(item.state)){
	    						pendingCount = pendingCount+1;
	    					}else if(String.valueOf(2).equals(item.state)){
	    						unlockedCount = unlockedCount+1;
	    					}
	    				}
	    			}
	    		}catch(Exception e){
	    			// A ConnectException returns -1 so that onPostExecute shows a network toast.
	    			// Other errors are printed and the local counts are kept.
	    			if(e instanceof ConnectException){
	    				return -1;
	    			}
	    		    e.printStackTrace();
	    		}
	    	}
				
			
			return -2;
		}

		/**
		 * Paints the locally read counts while the relation list is still loading.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			if(controlRef != null && controlRef.get() != null){
				controlRef.get().saveCounts(relationedCount, pendingCount, unlockedCount);
				controlRef.get().setLayoutUnLockValue(unlocked);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Always repaints with the final counts, even after a failure, and dismisses the
			// shared progress dialog whether or not this task showed it.
			if(controlRef != null && controlRef.get() != null){
				controlRef.get().dismissProgressDialog();
				controlRef.get().saveCounts(relationedCount, pendingCount, unlockedCount);
				controlRef.get().setLayoutUnLockValue(unlocked);
				if(result != null && result == -1){
					ToastHelper.showToast(BaseApplication.getInstance(),com.teltano.loochadroid.R.string.network_error_failed,Toast.LENGTH_SHORT);
				}
			}
		}
		
	}
	
	/**
	 * Spends pendingCost through unlockRelation. The result pairs a status-code string with the
	 * revealed relation; null means no result.
	 */
	private static class UnlockTask extends BaseAsyncTask<String,Void,Pair<String,Relation>>{
	    private long cost;
		private WeakReference<SecretCrushMeControl> controlRef;
		
		public UnlockTask(long cost,SecretCrushMeControl control){
			this.cost = cost;
			controlRef = new WeakReference<SecretCrushMeControl>(control);
		}

		@Override
		protected void onPreExecute() {
			if(controlRef != null && controlRef.get() != null){
				controlRef.get().showProgressDialog(R.string.secret_crush_unlock_progress_dialog);
			}
		}

		@Override
		protected Pair<String,Relation> doInBackground(String... params) {
			// The Runnable asks the control to refresh into the unlocked view; when it runs is up
			// to unlockRelation.
			return OnceSyncProcessor.getInstance().unlockRelation(cost, new Runnable() {
				@Override
				public void run() {
					if(controlRef != null && controlRef.get() != null){
						controlRef.get().requestUnlock(true,null);
					}
				}
			});
		}

		@Override
		protected void onPostExecute(Pair<String,Relation> result) {
			if(result == null){
				ToastHelper.showToast(BaseApplication.getInstance(), R.string.secret_crush_unlock_error, Toast.LENGTH_SHORT);
			}else{
				// Status "0" opens the simple profile of the revealed user, built from the
				// relation's user id, name and avatar, if the relation and the control are still
				// present.
				if("0".equals(result.first)){
					//解锁成功
					if(result.second != null && controlRef != null && controlRef.get() != null){
						Context context = controlRef.get().getContext();
						CacheUser cacheUser = new CacheUser(result.second.user_id, result.second.name, result.second.avatar);
						Intent intent = new Intent(context,ActSimpleProfile.class);
						intent.putExtra("cache_user", cacheUser);
						CampusActivityManager.startIfAllowed(context,intent);
					}
				}else{
					//解锁失败
					if(controlRef != null && controlRef.get() != null){
						controlRef.get().dismissProgressDialog();
					}
					AppContext appContext = BaseApplication.getInstance();
					// Each status code maps to a toast: "-1" gives the network message, "96"
					// credit_not_enough, "98" wait_sync_credit, and any other code the generic
					// unlock error.
					if("-1".equals(result.first)){
						ToastHelper.showToast(appContext, com.teltano.loochadroid.photoedit.R.string.network_error_try_later, Toast.LENGTH_SHORT);
					}else if(String.valueOf(96).equals(result.first)){
						ToastHelper.showToast(appContext, R.string.credit_not_enough, Toast.LENGTH_SHORT);
					}else if(String.valueOf(98).equals(result.first)){
						ToastHelper.showToast(appContext, R.string.wait_sync_credit, Toast.LENGTH_SHORT);
					}else{
						ToastHelper.showToast(appContext,R.string.secret_crush_unlock_error, Toast.LENGTH_SHORT);
					}
				}
			}
		}
		
	}
	
	/**
	 * Fetches the logged-in user's realtime info in the background and passes the result, possibly
	 * null, to requestUnlock; a null result makes the refresh use the stored relationed count.
	 */
	private static class LoadRealtimeInfoTask extends BaseAsyncTask<Void,Void,StudentRealtimeInfo>{
		private boolean unlock;
		private WeakReference<SecretCrushMeControl> controlRef;
		public LoadRealtimeInfoTask(boolean unlock,SecretCrushMeControl control){
			this.unlock = unlock;
			controlRef = new WeakReference<SecretCrushMeControl>(control);
		}
		@Override
		protected StudentRealtimeInfo doInBackground(Void... params) {
			return SignUpProcessor.getInstance().getRealtimeInfo(LoochaSettings.getLoginUserId());
		}

		@Override
		protected void onPostExecute(StudentRealtimeInfo result) {
			if(controlRef != null && controlRef.get() != null){
			   controlRef.get().requestUnlock(unlock,result);
			}
		}
		
	}

}
