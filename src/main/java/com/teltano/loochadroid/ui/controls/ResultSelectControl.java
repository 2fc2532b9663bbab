/*
 * Lets the user choose one member of an activity from two tabs and returns that member's user id
 * to the host activity. Rows with type 0 go to the sign-up tab and rows of any other type go to
 * the player tab. setIds must be called before init, because init queries the local result-player
 * table by activityId and starts CountTask with the ids. Query results arrive in onResult and are
 * split between two SelectAdapters. They are reloaded each time the content observer registered in
 * init sees RESULT_PLAYER_QUERY change. The host should call unregisterObserver when it is done,
 * because the registered observer keeps a reference to this control.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.ActivityMember;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ResultPlayerProcessor;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.WeakTargetTask;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncCursorQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResultSelectControl extends LinearLayout implements View.OnClickListener,AsyncCursorQuery.QueryListener{
    public static final String TAG = ResultSelectControl.class.getSimpleName();
    private String activityId;
    private String extraId;
    private LinearLayout signUpTab;
    private LinearLayout playerTab;
    private TextView signUpSelected;
    private TextView playerSelected;
    private Button confirmButton;
    private ListView resultListView;
    /**
     * 0 selects the sign-up tab and 1 the player tab; refreshTabs attaches the matching adapter.
     */
    private int selectedTab = 0;
    private SelectAdapter signUpAdapter;
    private SelectAdapter playerAdapter;
    /**
     * A Handler made with no arguments uses the looper of the thread that builds the control, so
     * observer callbacks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The selfChange flag is ignored; every notification reruns the full query.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            AppLogger.debug(TAG, "mMessageContentObserver changed");
            reloadResults();
        }
    };
    public ResultSelectControl(Context context) {
        super(context);
    }

    public ResultSelectControl(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_activity_result_select, this, true);
        signUpTab = (LinearLayout) findViewById(R.id.id_activities_field_tab_signup);
        playerTab = (LinearLayout) findViewById(R.id.id_activities_field_tab_player);
        signUpSelected = (TextView) findViewById(R.id.id_activities_field_sign_up_selected);
        playerSelected = (TextView) findViewById(R.id.id_activities_field_player_selected);
        confirmButton = (Button) findViewById(R.id.id_confirm_button);
        resultListView = (ListView) findViewById(R.id.id_result_listview);
        // With notifyForDescendants false, only changes to this exact URI trigger a reload, and
        // changes to its child URIs do not.
        getContext().getContentResolver().registerContentObserver(CampusUris.RESULT_PLAYER_QUERY, false, contentObserver);


        // Both adapters must exist before refreshTabs, which attaches one of them to the list.
        signUpAdapter = new SelectAdapter(this);
        playerAdapter = new SelectAdapter(this);
        signUpTab.setOnClickListener(this);
        playerTab.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        refreshTabs();
        reloadResults();

        new CountTask(this).execute(2,activityId,extraId);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.id_activities_field_tab_signup){
            selectedTab = 0;
            refreshTabs();
        }else if(v.getId()==R.id.id_activities_field_tab_player){
            selectedTab = 1;
            refreshTabs();
        }else if(v.getId() == R.id.id_confirm_button){
            // The list's current adapter is the one for the visible tab, so a row checked on the
            // hidden tab is ignored.
            SelectAdapter adapter = (SelectAdapter) resultListView.getAdapter();
            ActivityMember activityMember = adapter.getSelectedItem();
            if(activityMember == null){
                ToastHelper.showToast(getContext(),R.string.campus_activities_warning_select,0);
            }else{
                Activity activity = (Activity) getContext();
                Intent data = new Intent();
                // The chosen member's user id goes back under "user_id" with RESULT_OK, and the
                // activity closes.
                data.putExtra("user_id",activityMember.getUserId());
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
            }
        }
    }
    /**
     * Swapping adapters keeps each tab's own selection, because every SelectAdapter stores its own
     * selectedPosition.
     */
    private void  refreshTabs(){
        if(selectedTab == 0){
            resultListView.setAdapter(signUpAdapter);
            signUpSelected.setVisibility(VISIBLE);
            playerSelected.setVisibility(INVISIBLE);

        }else{
            resultListView.setAdapter(playerAdapter);
            playerSelected.setVisibility(VISIBLE);
            signUpSelected.setVisibility(INVISIBLE);
        }
    }
    public void unregisterObserver(){
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    protected void reloadResults(){
        // Selects the rows of the current activityId ordered by _time; AsyncCursorQuery delivers
        // the cursor to onResult.
        AsyncCursorQuery.getInstance().query(this, CampusUris.RESULT_PLAYER_QUERY, null, "_activity_id=?", new String[]{activityId}, null, "_time");
    }
    @Override
    public void onResult(Cursor cursor) {
        // Example: rows of type 0, 1 and 2 put the first in the sign-up list and the other two in
        // the player list. A null cursor leaves both lists empty, so both tabs are cleared.
        List<ActivityMember> signUpMembers = new ArrayList<ActivityMember>();
        List<ActivityMember> playerMembers = new ArrayList<ActivityMember>();
        if(cursor != null){
            if(cursor.moveToFirst()){
                do {
                    ActivityMember activityMember = new ActivityMember();
                    activityMember.activityId = cursor.getString(cursor.getColumnIndexOrThrow("_activity_id"));
                    activityMember.userId = cursor.getString(cursor.getColumnIndexOrThrow("_user_id"));
                    activityMember.avatar = cursor.getString(cursor.getColumnIndexOrThrow("_avatar"));
                    activityMember.name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                    activityMember.verifyState = cursor.getString(cursor.getColumnIndexOrThrow("_verifyState"));
                    activityMember.type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                    if(activityMember.type == 0){
                        signUpMembers.add(activityMember);
                    }else {
                        playerMembers.add(activityMember);
                    }

                }while (cursor.moveToNext());
            }
            // The cursor is closed here once all of its rows have been copied into ActivityMember
            // objects.
            cursor.close();
        }
        // The observer is registered before the adapters are created, so a result can arrive while
        // they are still null; these checks skip it in that case.
        if(signUpAdapter != null){
            signUpAdapter.setItems(signUpMembers);
            signUpAdapter.notifyDataSetChanged();
        }
        if(playerAdapter != null){
            playerAdapter.setItems(playerMembers);
            playerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before init, because init reads both ids.
     */
    public void setIds(String activityId,String extraId){
        this.activityId = activityId;
        this.extraId = extraId;
    }
    /**
     * Background task that syncs players for activity types 1 and 0 and returns the sum of the two
     * counts; it does not touch the control.
     */
    public static class CountTask extends WeakTargetTask<String, Void, Integer, ResultSelectControl>{
        public CountTask(ResultSelectControl resultSelectControl) {
            super(resultSelectControl);
        }

        @Override
        protected Integer doInBackgroundTarget(ResultSelectControl resultSelectControl, String... args) {
            int count = 0;
            String activityId = args[0];
            String extraId = args[1];
            count += ResultPlayerProcessor.getInstance().syncPlayers(activityId, extraId, 1);
            count += ResultPlayerProcessor.getInstance().syncPlayers(activityId, extraId, 0);
            try {
                ResultPlayerProcessor.getInstance().toContentValues((ActivityMember) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

    }
    /**
     * Single-choice list of members: at most one row is checked, and its index is tracked in
     * selectedPosition.
     */
    public static class SelectAdapter extends BaseAdapter implements View.OnClickListener{
        private WeakReference<ResultSelectControl> controlRef;
        private LayoutInflater inflater;
        private List<ActivityMember> items = new ArrayList<ActivityMember>();
        /**
         * -1 means nothing selected; when items are replaced it follows the same member, or is
         * cleared if that member is gone.
         */
        private int selectedPosition = -1;
        public SelectAdapter(ResultSelectControl resultSelectControl){
            controlRef = new WeakReference<ResultSelectControl>(resultSelectControl);
            // The inflater comes from the control's context.
            inflater = LayoutInflater.from(resultSelectControl.getContext());
        }
        @Override
        public int getCount() {
            return items.size();
        }

        public ActivityMember getItemAt(int position){
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectItemHolder selectItemHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.layout_campus_activity_select_item,null);
                selectItemHolder = new SelectItemHolder();
                selectItemHolder.avatarView = (UserAvatarLoadableImageView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
                selectItemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.id_loocha_friends_item_check);
                selectItemHolder.nameView = (VerifyNameTextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
                convertView.setTag(selectItemHolder);
            }else{
                selectItemHolder = (SelectItemHolder) convertView.getTag();
            }
            ActivityMember activityMember = items.get(position);
            // The FriendCache is built only to get the display name for the row.
            FriendCache friendCache = new FriendCache(activityMember.getUserId(),activityMember.name,activityMember.avatar);
            selectItemHolder.nameView.setName(friendCache.getDisplayName());
            CampusHelper.applyVerifyName(selectItemHolder.nameView, activityMember.getUserId());
            selectItemHolder.avatarView.loadImage(activityMember.avatar);
            selectItemHolder.checkBox.setOnClickListener(this);
            selectItemHolder.checkBox.setOnClickListener(this);
            // The tag tells onClick which row was tapped, and it is rewritten on every bind
            // because recycled rows move.
            selectItemHolder.checkBox.setTag(Integer.valueOf(position));
            // The checked state is recomputed from selectedPosition on every bind, so a recycled
            // checkbox never carries over an old state.
            selectItemHolder.checkBox.setChecked(position == selectedPosition);
            return convertView;
        }

        public ActivityMember getSelectedItem(){
            if(selectedPosition >= 0){
                // The stored position is kept in range whenever the items are replaced.
                return getItemAt(selectedPosition);
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.id_loocha_friends_item_check){
                CheckBox checkBox = (CheckBox) v;
                // Tapping any checkbox makes its row the selection, and the redraw unchecks the
                // previous row. Tapping the checked row again rebinds it as checked, so a choice
                // can be changed but not cleared.
                selectedPosition = (Integer) checkBox.getTag();
                this.notifyDataSetChanged();
            }
        }

        public void setItems(List<ActivityMember> activityMembers){
            // The old selection must be read before items is replaced, because getSelectedItem
            // indexes the current list.
            ActivityMember selected = getSelectedItem();
            String selectedUserId = selected == null ? null : selected.getUserId();
            selectedPosition = -1;
            items = activityMembers;
            // Follows the member by user id. Example: "u7" is selected at position 2; a new list
            // [u7, u3] moves the selection to 0, and a list without u7 leaves it at -1.
            for(int i = 0; selectedUserId != null && i < items.size(); i++){
                if(selectedUserId.equals(items.get(i).getUserId())){
                    selectedPosition = i;
                    break;
                }
            }
        }
    }
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public static class SelectItemHolder {
        UserAvatarLoadableImageView avatarView;
        VerifyNameTextView nameView;
        CheckBox checkBox;
    }
}
