/*
 * Shows the user's groups in an expandable list under two fixed header rows, with a head view that
 * links to nearby groups and to group creation. The adapter is built lazily over a two-row header
 * cursor. A background task then queries owned and invited groups and hands both cursors to the
 * adapter on the UI thread, after which headers with children are expanded. A content observer is
 * registered in initViews and unregistered in onDestroy; it reloads the adapter whenever group
 * data changes. Resume, pause and activity results are passed on to the adapter once it exists.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.ui.adapter.ExpandAdapter;
import com.teltano.loochadroid.ui.adapter.GroupExpandAdapter;
import com.teltano.loochadroid.ui.adapter.GroupExpandAdapter.GroupExpandListener;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochashareutil.R;

import java.lang.ref.WeakReference;

public class NewGroupExpandControl extends AbstractExpandControl implements View.OnClickListener,GroupExpandListener{
	public NewGroupExpandControl(Context context) {
		super(context);
	}

	public NewGroupExpandControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		listView.setSelector(R.drawable.transparent);
		// With notifyForDescendants set to true, changes to any URI under the group-changes URI
		// also trigger a reload. The registration must be matched by the unregister in onDestroy.
		context.getContentResolver().registerContentObserver(ProviderUris.GROUP_CHANGES_URI,
				true, contentObserver);
	}
	@Override
	public void expandGroups() {
		// This can run before the adapter or list exists, hence the guard. Only groups with
		// children are expanded, so empty headers stay collapsed.
		if(listView != null && adapter2 != null){
			for(int i = 0; i < adapter2.getGroupCount(); i++){
				if(adapter2.getChildrenCount(i) > 0){
					listView.expandGroup(i);
				}
			}
		}
	}
	@Override
	public View getHeadView() {
		View view = LayoutInflater.from(getContext()).inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_new_group_mine_create, null);
		// Both header buttons send their clicks to this control's onClick.
		view.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_nearby_group).setOnClickListener(this);
		view.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_create_group).setOnClickListener(this);
		return view;
	}
	/**
	 * Stays null until getAbstractLoochaExpandAdapter first runs, which is why each lifecycle
	 * method checks it.
	 */
	GroupExpandAdapter adapter2;
	@Override
	protected ExpandAdapter getAbstractLoochaExpandAdapter() {
		if(adapter2 == null){
			// Placeholder header rows with ids "0" and "1", shown until the load task swaps in an
			// identical new header cursor.
			MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_name"});
			cursor.addRow(new String[]{"0", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.intrestgroup)});
			cursor.addRow(new String[]{"1", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.group_has_join)});
			adapter2 = new GroupExpandAdapter(getContext(), cursor, this);

			// Load cursors by background thread.
			new LoadGroupCursorsTask(adapter2, this).execute();
		}
		return adapter2;
	}

	@Override
	public void onResume() {
		if(adapter2 != null){
			adapter2.resume();
		}
	}

	@Override
	public void onPause() {
		if(adapter2 != null){
			adapter2.pause();
		}
	}

	public void refreshAdapter(){
		if(adapter2 != null){
			adapter2.reload();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case com.teltano.loochadroid.campuscloud.R.id.id_nearby_group:{
				Intent intent = new Intent(getContext(), ActNewMain.class);
				// Opens ActNewMain with tab_index 2 and sub_tab_index 1. If the context is an
				// Activity, it is finished afterwards.
				intent.putExtra("tab_index", 2);
				intent.putExtra("sub_tab_index", 1);
				CampusActivityManager.startIfAllowed(getContext(), intent);
				if(getContext() instanceof Activity){
					((Activity)getContext()).finish();
				}
			}
			break;
			case com.teltano.loochadroid.campuscloud.R.id.id_create_group:{
				// Creating a group requires a bound mobile number. Without one, the user is shown
				// a toast and sent to the bind screen.
				if(!AppHelper.isMobileBound()){
					ToastHelper.showToast(getContext(), com.teltano.loochadroid.campuscloud.R.string.need_bind_mobile, Toast.LENGTH_SHORT);
					AppHelper.startBindActivity();
				}else {
					Intent intent = new Intent(getContext(), ActNewGroupCreate.class);
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(adapter2 != null) {
			adapter2.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		getContext().getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}
	/**
	 * Static, and it holds only weak references, so a pending task does not keep the adapter or
	 * the control alive.
	 */
	static class LoadGroupCursorsTask extends AsyncTask<String, Void, Cursor[]> {
		WeakReference<GroupExpandAdapter> adapterRef;
		WeakReference<GroupExpandListener> listenerRef;

		public LoadGroupCursorsTask(GroupExpandAdapter adapter, GroupExpandListener listener) {
			adapterRef = new WeakReference<GroupExpandAdapter>(adapter);
			listenerRef = new WeakReference<>(listener);
		}

		@Override
		protected Cursor[] doInBackground(String... params) {
			// execute() is called with no arguments, and loadCursors never reads its keywords.
			return loadCursors(params);
		}

		@Override
		protected void onPostExecute(Cursor[] result) {
			applyCursors(result);
		}

		protected Cursor[] loadCursors(String... keywords) {
			Cursor[] result = new Cursor[2];
			// Get own   groups cursor
			String campusId = CurrentUser.getCampusId();
			// Both queries are scoped to the current campus id.
			result[0] = GroupProcessor.getInstance().queryOwnedGroups(LoochaSettings.getLoginUserId(), campusId);
			// Get joined  groups cursor
			String connectState = String.valueOf(0);
			result[1] = GroupProcessor.getInstance().queryInvitedGroups(connectState, campusId);
			return result;
		}

		protected void applyCursors(Cursor[] cursors) {
			// onPostExecute delegates here, so the superclass call is made from this method.
			super.onPostExecute(cursors);
			if (adapterRef != null && adapterRef.get() != null) {
				// The owned-groups cursor goes to setJoinedGroupsCursor and the invited-groups
				// cursor to setInterestGroupsCursor.
				adapterRef.get().setJoinedGroupsCursor(cursors[0]);
				adapterRef.get().setInterestGroupsCursor(cursors[1]);
				MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_name"});
				// Strings come from the application instance, because the task holds no context of
				// its own.
				cursor.addRow(new String[]{"0", BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.intrestgroup)});
				cursor.addRow(new String[]{"1", BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.group_has_join)});
				adapterRef.get().changeCursor(cursor);
				adapterRef.get().notifyDataSetChanged();
				if(listenerRef != null && listenerRef.get() != null){
					// Expansion happens after the new data is set, so getChildrenCount reflects
					// the loaded cursors.
					listenerRef.get().expandGroups();
				}
			} else {
				// If the adapter has been collected, the loaded cursors have no owner, so they are
				// closed here.
				if (cursors != null) {
					for (Cursor c : cursors) {
						if (c != null) {
							c.close();
						}
					}
				}
			}
		}
	};

	/**
	 * The Handler is bound to the thread that builds the control, and change callbacks run on that
	 * thread.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			refreshAdapter();
		}
	};
}
