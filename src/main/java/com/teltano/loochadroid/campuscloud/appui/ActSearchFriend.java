/*
 * Shows a friend search page with a search box above a pull-to-refresh student list, and lets the
 * user send a friend request to a listed student. Text typed into the SearchEditText goes to the
 * FriendSearchPresenter as a keyword, and the presenter pushes results back through setData into
 * the inner adapter, which either replaces or extends its list. Each row's add button routes
 * clicks to this activity, which opens a shared AddFriendWithVoiceDialog. When that dialog is
 * dismissed, the presenter sends the request if the dialog's result code is 1 or 3. A plain tap on
 * the list, with no movement since the finger went down, closes the page.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.ShareFileView;
import com.teltano.loochadroid.campuscloud.presenter2.FriendSearchPresenter;
import com.teltano.loochadroid.campuscloud.view.StudentListView;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.view.SearchEditText;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 添加好友， 搜索查找页面
 */

public class ActSearchFriend extends PullToRefreshActivity<ShareFileView<StudentListView>,ListView>
        implements DialogInterface.OnDismissListener, View.OnClickListener, StudentListView,
        SearchEditText.SearchListener {
    /**
     * Created lazily by getAddFriendDialog and reused for every student tapped; onDismiss compares
     * the dismissed dialog against this field before reading its result.
     */
    private AddFriendWithVoiceDialog addFriendDialog;
    private SearchEditText searchEditText;
    private SearchFriendAdapter searchAdapter;
    /**
     * Reset to false on each ACTION_DOWN and set to true on any ACTION_MOVE, so ACTION_UP finishes
     * the page only when the gesture was a tap.
     */
    private boolean touchMoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentHead(true);
        setForegroundResource(R.drawable.bg_friend_search);
        // Later calls to setKeyword and sendFriendRequest go through getPresenter() and rely on
        // the presenter set here.
        setPresenter(new FriendSearchPresenter());
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.trans_gray;
    }

    @Override
    protected View getStatusBarTarget() {
        // The search box gets 11dp padding on its sides and bottom and a top padding equal to the
        // status bar height, so its content sits below the status bar on this translucent page.
        int padding = StringUtils.dipToPixels(this, 11);
        findViewById(R.id.id_search).setPadding(padding, AppHelper.getStatusBarHeight(this), padding, padding);
        return null;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // BOTH allows pulling from the top and from the bottom of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        searchEditText = (SearchEditText) findViewById(R.id.id_search);
        searchEditText.setOnSearchListener(this);
        findViewById(R.id.id_search).setOnClickListener(this);
        final PullToRefreshListView pull = (PullToRefreshListView) findViewById(R.id.id_list);
        pull.getRefreshableView().setDividerHeight(0);
        // The activity is the click listener for every row's add button, so those clicks arrive in
        // onClick.
        searchAdapter = new SearchFriendAdapter(this, this);
        pull.getRefreshableView().setAdapter(searchAdapter);
        // Watches raw touches on the list to tell a tap from a scroll, using the touchMoved flag.
        pull.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP && !touchMoved) {
                    if(v instanceof ListView) {
                        AppLogger.info("onTouch", "touch on listview ");
                    }
                    AppLogger.info("onTouch", v.getClass().getSimpleName());
                    AppLogger.info("onTouch", "list action up");
                    finish();
                } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchMoved = false;
                } else if(event.getAction() == event.ACTION_MOVE) {
                    touchMoved = true;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and row
                // clicks still fire.
                return false;
            }
        });
        return pull;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_search_friend;
    }

    // ----------------------StudentListView-----------------------//

    @Override
    public void setData(List<Student> students, boolean appendMode) {
        // Called by the presenter with search results; appendMode true adds them after the current
        // rows, false replaces them.
        searchAdapter.updateStudents(students, appendMode);
    }


    @Override
    public void onClick(View v) {
        v.getId();
        // Only add buttons carry a student under R.id.id_friend (set in getView); the search box
        // also uses this listener, gets null here and is ignored.
        Student student = (Student) v.getTag(R.id.id_friend);
        if(student != null) {
            MediaResource mediaResource = new MediaResource(student.user_id, student.name, student.avatar);
            // The MediaResource is built from the student's id, name and avatar and always starts
            // unselected before the dialog shows it.
            mediaResource.selected = false;
            getAddFriendDialog().showWithFriend(mediaResource);
        }
    }

    /**
     * Creates the dialog once, calls create() and registers this activity for dismiss events
     * before it is first shown.
     */
    private AddFriendWithVoiceDialog getAddFriendDialog() {
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(this);
            addFriendDialog.create();
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dialog == addFriendDialog) {
            // Result 1 sends the request with the final flag false, result 3 with it true; any
            // other result sends nothing.
            switch (addFriendDialog.getResult()) {
                case 1:
                    getPresenter().sendFriendRequest(addFriendDialog.getFriend(),
                            addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), false);
                    break;
                case 3:
                    getPresenter().sendFriendRequest(addFriendDialog.getFriend(),
                            addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), true);
                    break;
            }
        }
    }

    @Override
    protected int[] getContentPadding() {
        // No padding and no margin around the content, so the list fills the page.
        return new int[]{0, 0};
    }

    @Override
    protected int[] getContentMargin() {
        return new int[]{0, 0};
    }

    @Override
    public void onSearchTextChanged(String text) {
        // Each text change becomes the presenter's new keyword; results come back through setData.
        getPresenter().setKeyword(text);
    }

    @Override
    public void onRetry() {
        // Retrying from this page just closes it.
        ActSearchFriend.this.finish();
    }

    private class SearchFriendAdapter extends BaseAdapter {

        private Context context;
        private List<Student> students;
        private View.OnClickListener clickListener;

        public SearchFriendAdapter(Context context, View.OnClickListener clickListener) {
            super();
            this.context = context;
            this.clickListener = clickListener;
            students = new ArrayList<Student>();
        }

        /**
         * A null list is ignored and nothing is redrawn. In replace mode the adapter keeps the
         * given list object itself, so a later append adds into that same list.
         */
        public void updateStudents(List<Student> students, boolean appendMode) {
            if(students != null) {
                if(appendMode)
                    this.students.addAll(students);
                else
                    this.students = students;
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return students == null ? 0 : students.size();
        }

        /**
         * Rows are read directly from students in getView, so getItem and getItemId are not used
         * to build them.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SearchFriendHolder searchFriendHolder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_friend_item, null);
                searchFriendHolder = new SearchFriendHolder();
                searchFriendHolder.avatarView = UserAvatarView.findAvatar(convertView);
                searchFriendHolder.nameView = (VerifyNameTextView) convertView.findViewById(R.id.id_name);
                searchFriendHolder.addButton = (Button)convertView.findViewById(R.id.id_add);
                searchFriendHolder.addButton.setOnClickListener(clickListener);
                // The avatar's presenter is added as a sub-presenter only when a row view is
                // inflated, so each row view registers it once, however often the row is reused.
                getPresenter().addSubPresenter(searchFriendHolder.avatarView.getPresenter());
                convertView.setTag(searchFriendHolder);
            } else {
                searchFriendHolder = (SearchFriendHolder)convertView.getTag();
            }
            Student student = students.get(position);
            FriendCache friend = new FriendCache(student.user_id, student.name, student.avatar);
            searchFriendHolder.avatarView.setCacheUser(friend);
            searchFriendHolder.nameView.setNameOrFallback(student.name, student.user_id);
            CampusHelper.applyVerifyName(searchFriendHolder.nameView,student.user_id);
            // The block check is made only for users other than the logged-in one.
            if (!student.user_id.equals(LoochaSettings.getLoginUserId())) {
                ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(student.user_id);
            }
            // The add button is hidden but still tagged with its student, so onClick could read
            // the student if the button were shown.
            searchFriendHolder.addButton.setVisibility(View.GONE);
            searchFriendHolder.addButton.setTag(R.id.id_friend, student);
            // A row tap reads the holder from the row's tag and passes the click to the avatar's
            // presenter, as if the avatar itself had been tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchFriendHolder viewHolder = (SearchFriendHolder) v.getTag();
                    if (viewHolder != null) {
                        viewHolder.avatarView.getPresenter().onClick(viewHolder.avatarView);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's views so that reused rows skip findViewById.
     */
    public static class SearchFriendHolder{
        UserAvatarView avatarView;
        VerifyNameTextView nameView;
        Button addButton;
    }
}
