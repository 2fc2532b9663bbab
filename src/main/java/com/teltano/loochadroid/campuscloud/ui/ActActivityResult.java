/*
 * Shows an activity's results as an expandable list. Each group is a result message of the
 * activity's group, and its children are the members assigned to that message, followed by an add
 * row. ResultFragment fills the list from two provider queries: messages by group id and members
 * by activity row id. It runs both again whenever either URI reports a change. Background tasks
 * pull and cache messages, sync members, post a new result and request a member; none of them
 * touch the adapter, which changes only when a query callback replaces its data. Creating a result
 * and adding a member each go through another activity and return through onActivityResult.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.campuscloud.ui.secondary.SecondaryPageFragment;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.campus.UserInfoes;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ResultMemberProcessor;
import com.teltano.loochadroid.provider.processor.ResultMessageProcessor;
import com.teltano.loochadroid.ui.controls.ActivityResultControl;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.WeakTargetTask;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncCursorQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts a single ResultFragment and passes it the ActivityNewCache carried in the
 * "_activities_info" extra.
 */
public class ActActivityResult extends SlidingContentActivity {
    public final static String TAG = ActActivityResult.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultFragment resultFragment = new ResultFragment();
        // The info must be set before showFragment, because the fragment's onCreate queries by its
        // group id and row id.
        resultFragment.setActivityInfo((ActivityNewCache) getIntent().getSerializableExtra("_activities_info"));
        setFragmentMode(true);
        showFragment(resultFragment);
    }

    /**
     * One group row, also used as the argument bundle for the send, add and sync tasks; a task
     * reads only some fields, so callers fill just those (loadMyspace sets only activityInfo).
     */
    public static class ResultItem {
        String messageId;
        String title;
        /**
         * The member to add, written by addMember just before AddResultTask runs.
         */
        String userId;
        /**
         * Carried across requeries by messageId; while false, expanding the group starts a member
         * sync.
         */
        boolean membersLoaded;
        ActivityNewCache activityInfo;
    }


    /**
     * Keeps groups and members in two separate structures joined by messageId, and each cursor
     * callback replaces one of them whole, so the two can arrive in either order.
     */
    public static class ResultAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        /**
         * A weak reference, so the shared click listener does not keep the fragment; once the
         * fragment is gone, clicks are ignored.
         */
        private WeakReference<ResultFragment> fragmentRef;
        private List<ResultItem> items = new ArrayList<ResultItem>();
        private Map<String, UserInfoes> usersByGroup = new HashMap<String, UserInfoes>();
        /**
         * Positions of expanded groups stored as text, for example "3"; a header click adds or
         * removes the entry and expands or collapses to match.
         */
        private Set<String> expandedGroups = new HashSet<String>();

        public ResultAdapter(ResultFragment resultFragment) {
            this.fragmentRef = new WeakReference<ResultFragment>(resultFragment);
            this.inflater = LayoutInflater.from(resultFragment.getActivity());
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }


        /**
         * A group with no entry in usersByGroup reports only its add row. The list shows no
         * members in it until the member query returns rows for its messageId.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Guards a position one past the last group, which has no item to read.
            if (groupPosition == items.size())
                return 0;
            ResultItem item = items.get(groupPosition);
            // The last child row of each group adds a member to it (getChildView).
            if (usersByGroup.containsKey(item.messageId)) {
                UserInfoes users = usersByGroup.get(item.messageId);
                // Two stored members give 3 children: positions 0 and 1 are members and 2 is the
                // add row.
                return users.users.size() + 1;
            }
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        public ResultItem getGroupItem(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildUser(groupPosition, childPosition);
        }

        /**
         * Returns null for the add row (childPosition equal to the member count) and for any child
         * of a group with no stored members; getChildView turns a null into the add row.
         */
        public UserEntity getChildUser(int groupPosition, int childPosition) {
            if (groupPosition < items.size()) {
                ResultItem item = items.get(groupPosition);
                UserInfoes users = usersByGroup.get(item.messageId);
                if (users != null && childPosition < users.users.size()) {
                    return users.users.get(childPosition);
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, consistent with hasStableIds returning false; they shift
            // whenever the lists are replaced.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        public void setGroupItems(List<ResultItem> items) {
            // Takes the list by reference; callers call notifyDataSetChanged afterwards.
            this.items = items;
        }

        public List<ResultItem> getGroupItems() {
            return this.items;
        }

        public void setUsersByGroup(Map<String, UserInfoes> usersByGroup) {
            this.usersByGroup = usersByGroup;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A view is inflated only when none is recycled; the text, tag, listener and arrow
            // below are set on every bind because a recycled header may have shown another group.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_activity_result_group, null);
                convertView.setBackgroundResource(R.drawable.bg_content_item);
            }
            ((TextView) convertView.findViewById(R.id.id_activity_result_group_textview)).setText(getGroupItem(groupPosition).title);
            // The click listener reads this position to know which group to toggle.
            convertView.setTag(Integer.valueOf(groupPosition));
            convertView.setOnClickListener(clickListener);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.id_campus_result_icon);
            // The arrow follows the list's own expanded state, not expandedGroups.
            if (isExpanded) {
                arrow.setImageResource(R.drawable.ic_arrow_expand);
            } else {
                arrow.setImageResource(R.drawable.ic_arrow_close);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            FriendViewHolder holder;
            // A ViewHolder keeps references to children views to avoid unneccessary calls.
            if (null == convertView) {
                convertView = inflater.inflate(
                        R.layout.layout_loocha_result_friends_item, null);
                holder = new FriendViewHolder();
                holder.avatarView = (UserAvatarLoadableImageView) convertView
                        .findViewById(R.id.id_loocha_friends_item_avatar);
                holder.nameView = (VerifyNameTextView) convertView
                        .findViewById(R.id.id_loocha_friends_item_name);
                convertView.setTag(holder);
                // The listener is attached only at inflation, which is enough because it reads
                // each row's data from the R.id.position tag at click time.
                convertView.setOnClickListener(clickListener);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }

            UserEntity item = getChildUser(groupPosition, childPosition);
            if (item == null) {
                // The row past the members carries its group, which the click listener hands to
                // the member picker.
                holder.avatarView.setVisibility(View.GONE);
                holder.nameView.setText(R.string.campus_activities_select_create_member_plus);
                // This keyed tag is separate from the plain tag, so the holder stays in place.
                convertView.setTag(R.id.position, getGroupItem(groupPosition));
                return convertView;
            }

            // Anonymous users show the app's icon instead of an avatar.
            if (LoochaSettings.isAnonymousUser(item.getId()))
                holder.avatarView.setImageResource(R.drawable.ic_launcher);
            else
                holder.avatarView.loadImage(item.getAvatar());
            // Needed because a recycled view may last have been an add row, which hid the avatar.
            holder.avatarView.setVisibility(View.VISIBLE);

            holder.nameView.setNameOrFallback(item.getName(), item.getId());
            CampusHelper.applyVerifyName(holder.nameView, item.getId());

            // A member row stores its UserEntity under the same key the add row uses for its
            // ResultItem; the click listener tells them apart by type.
            convertView.setTag(R.id.position, item);
            return convertView;
        }

        /**
         * One listener for every row, told apart by view id: headers toggle expansion, member rows
         * open the user's space, and the add row opens the member picker.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultFragment fragment = fragmentRef.get();
                if (fragment == null)
                    return;
                if (v.getId() == R.id.id_activity_result_group_view) {
                    int groupPosition = (Integer) v.getTag();
                    // The toggle follows expandedGroups, so it stays consistent only while group
                    // positions stay the same.
                    if (expandedGroups.contains("" + groupPosition)) {
                        fragment.listView.collapseGroup(groupPosition);
                        expandedGroups.remove("" + groupPosition);
                    } else {
                        fragment.listView.expandGroup(groupPosition);
                        expandedGroups.add("" + groupPosition);
                        ResultItem item = getGroupItem(groupPosition);
                        // Members are synced from the server only when a group is expanded; the
                        // children themselves come from memberCursorCallback.
                        if (!item.membersLoaded)
                            fragment.loadMembers(item.messageId);
                    }
                } else if (v.getId() == R.id.id_loocha_friends_item_group) {
                    Object tag = v.getTag(R.id.position);
                    if (tag instanceof UserEntity) {
                        UserEntity item = (UserEntity) tag;
                        MediaResource mediaResource = new MediaResource(item.getId(), item.getName(), item.getAvatar());
                        // The resource is passed with selected set to false.
                        mediaResource.selected = false;
                        Intent personalFeedIntent = new Intent();
                        personalFeedIntent.setClass(fragment.getActivity(), ActUserSpace.class);
                        personalFeedIntent.putExtra("chat_friend", mediaResource);
                        fragment.getActivity().startActivity(personalFeedIntent);
                    } else {
                        // Any other tag on this row type is the ResultItem stored by the add row.
                        ResultItem item = (ResultItem) tag;
                        Intent intent = new Intent(fragment.getActivity(), ActCampusActivityResultSelect.class);
                        intent.putExtra("_activities_info", fragmentRef.get().activityInfo);
                        // Request 19 is handled in ResultFragment.onActivityResult, which adds the
                        // picked user to selectedItem; setting the item after starting the picker
                        // is enough because the result arrives later.
                        fragment.startActivityForResult(intent, 19);
                        fragment.setSelectedItem(item);
                    }
                }
            }
        };
    }

    public static class FriendViewHolder {
        UserAvatarLoadableImageView avatarView;
        VerifyNameTextView nameView;
    }

    /**
     * Posts a new result title as a text message to the activity's group and, on success, reloads
     * that group's messages.
     */
    public static class SendResultTask extends WeakTargetTask<ResultItem, Void, SpaceMessage, ResultFragment> {

        public SendResultTask(ResultFragment fragment) {
            super(fragment);
        }

        @Override
        protected SpaceMessage doInBackgroundTarget(ResultFragment target, ResultItem... params) {
            ResultItem resultItem = params[0];
            String title = resultItem.title;
            MContent text = new MContent();
            text.setType(String.valueOf(0));
            text.setMessage(title);
            List<MContent> mContents = new ArrayList<MContent>();
            // The title becomes the single content entry of the message.
            mContents.add(text);
            Content content = new Content();
            content.content = mContents;
            SpaceMessage message = new SpaceMessage();
            message.setSpace_type(String.valueOf(4));
            message.setMessage_type(String.valueOf(1710));
            message.setContent(content);

            SpaceMessage result = null;
            // Any failure is printed and yields null; onTargetPostExecute then skips the reload
            // and shows nothing to the user.
            try {
                result = ResultMessageProcessor.getInstance().sendMessage(message, String.valueOf(resultItem.activityInfo.getGroupId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onTargetPostExecute(ResultFragment target, SpaceMessage result) {
            super.onTargetPostExecute(target, result);
            if (result != null) {
                AppLogger.debug(TAG, "SpaceMessage message OK");
                // loadMyspace pulls the group's messages again and caches them.
                target.loadMyspace();
            }
        }
    }

    /**
     * Syncs the members of one message (params[0]) for the activity's row id and returns null;
     * nothing here updates the list directly.
     */
    public static class LoadUsersTask extends WeakTargetTask<String, Void, UserInfoes, ResultFragment> {

        public LoadUsersTask(ResultFragment fragment) {
            super(fragment);
        }

        @Override
        protected UserInfoes doInBackgroundTarget(ResultFragment target, String... params) {
            ResultMemberProcessor.getInstance().syncMembers(String.valueOf(target.activityInfo.getRowId()), params[0]);
            return null;
        }

    }


    /**
     * Asks the server to add item.userId to the message's members and reports the returned code as
     * a toast.
     */
    public static class AddResultTask extends WeakTargetTask<ResultItem, Void, String, ResultFragment> {

        public AddResultTask(ResultFragment fragment) {
            super(fragment);
        }

        @Override
        protected String doInBackgroundTarget(ResultFragment target, ResultItem... params) {
            ResultItem item = params[0];
            String returnCode = ResultMemberProcessor.getInstance().sendMemberRequest(String.valueOf(item.activityInfo.getRowId()), item.messageId, item.userId);
            // A "0" code starts a member sync for the message, so the new member can reach the
            // member query.
            if ("0".equals(returnCode))
                target.loadMembers(item.messageId);
            return returnCode;
        }

        @Override
        protected void onTargetPostExecute(ResultFragment target, String result) {
            // Each fixed code string is tested with endsWith: "0" picks the success text, "59" the
            // not-found text and "460" the already-added text, and a code matching none of them
            // picks the error text.
            int result_str_id = String.valueOf(0).endsWith(result) ? R.string.campus_activities_add_sucess : (String.valueOf(59).endsWith(result) ? R.string.campus_activities_add_not_found : (" 460".endsWith(result) ? R.string.campus_activities_add_had : R.string.campus_activities_add_err));
            ToastHelper.showToast(target.getActivity(), result_str_id, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Pulls the group's messages from the server and caches them only when the call returned data;
     * only activityInfo of the passed item is read.
     */
    public static class LoadMyspaceTask extends WeakTargetTask<ResultItem, Void, Myspace, ResultFragment> {

        public LoadMyspaceTask(ResultFragment fragment) {
            super(fragment);
        }

        @Override
        protected Myspace doInBackgroundTarget(ResultFragment target, ResultItem... params) {
            ResultItem resultItem = params[0];
            Myspace result = ResultMessageProcessor.getInstance().syncMessages(String.valueOf(resultItem.activityInfo.getGroupId()));
            if (result != null)
                ResultMessageProcessor.getInstance().cacheMessages(result, String.valueOf(resultItem.activityInfo.getGroupId()));
            return result;
        }
    }

    /**
     * setActivityInfo must run before onCreate, since onCreate, both queries and every task read
     * activityInfo.
     */
    public static class ResultFragment extends SecondaryPageFragment implements View.OnClickListener {
        private ActivityResultControl activityResultControl;
        private ExpandableListView listView;
        private ResultAdapter adapter;
        private ActivityNewCache activityInfo;
        private ResultItem selectedItem;
        /**
         * Bound to the main looper, so both observers' onChange, and with it each requery, start
         * on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private CampusTitledHead headView;
        private ContentObserver messageObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                AppLogger.debug(TAG, "mMessageContentObserver changed");
                queryMessages();
            }
        };
        private ContentObserver memberObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                AppLogger.debug(TAG, "mMemberContentObserver changed");
                queryMembers();
            }
        };

        /**
         * Rebuilds every group from the message rows, in the query's _time order.
         */
        private AsyncCursorQuery.QueryListener messageCursorCallback = new AsyncCursorQuery.QueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                List<ResultItem> items = new ArrayList<ResultItem>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            ResultItem item = new ResultItem();
                            item.messageId = cursor.getString(cursor.getColumnIndexOrThrow("_message_Id"));
                            item.title = cursor.getString(cursor.getColumnIndexOrThrow("_label"));
                            item.activityInfo = activityInfo;
                            items.add(item);
                            // Without this loop, each requery would reset membersLoaded and
                            // trigger another sync on the next expand. Example: if the old list
                            // held "m1" with membersLoaded true, the new "m1" item also gets true.
                            if (adapter != null) {
                                for (ResultItem temp : adapter.getGroupItems()) {
                                    if (temp.messageId.equals(item.messageId))
                                        item.membersLoaded = temp.membersLoaded;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    // Closed once read; the items keep only copied strings.
                    cursor.close();
                }
                if (adapter != null) {
                    adapter.setGroupItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        /**
         * Groups member rows by _message_id. Example: rows (u1, m1), (u2, m1) and (u3, m2) give m1
         * → [u1, u2] and m2 → [u3], so group m1 reports 3 children.
         */
        private AsyncCursorQuery.QueryListener memberCursorCallback = new AsyncCursorQuery.QueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                Map<String, UserInfoes> usersByGroup = new HashMap<String, UserInfoes>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            UserEntity user = new UserEntity();
                            user.setId(cursor.getString(cursor.getColumnIndexOrThrow("_user_id")));
                            user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("_avatar")));
                            user.setName(cursor.getString(cursor.getColumnIndexOrThrow("_name")));
                            user.setVerifyState(cursor.getString(cursor.getColumnIndexOrThrow("_verifyState")));

                            String messageId = cursor.getString(cursor.getColumnIndexOrThrow("_message_id"));
                            UserInfoes group = null;
                            // The first row of a message creates its UserInfoes; later rows for
                            // that message append to it.
                            if (usersByGroup.containsKey(messageId)) {
                                group = usersByGroup.get(messageId);
                            } else {
                                group = new UserInfoes();
                                usersByGroup.put(messageId, group);
                            }
                            group.users.add(user);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                if (adapter != null) {
                    adapter.setUsersByGroup(usersByGroup);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        @Override
        protected View createHeaderView() {
            // The header is built once and kept across calls.
            if (headView == null) {
                headView = new CampusTitledHead(getActivity());
                headView.initView();
                headView.setTitle(R.string.campus_activities_result);
            }
            // The back button is bound on every call, including when the header is reused.
            bindBackButton(headView.getHeadHomeView());
            return headView;
        }

        public void setSelectedItem(ResultItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        private void queryMessages() {
            // Groups are the messages of the activity's group, ordered by _time.
            AsyncCursorQuery.getInstance().query(messageCursorCallback, CampusUris.RESULT_MESSAGE_QUERY, null,
                    "_group_Id=?", new String[]{String.valueOf(activityInfo.getGroupId())}, null, "_time");
        }

        private void queryMembers() {
            // A single query returns the members of every message in the activity;
            // memberCursorCallback splits them by message.
            AsyncCursorQuery.getInstance().query(memberCursorCallback, CampusUris.RESULT_MEMBER_QUERY, null,
                    "_activity_id=?", new String[]{String.valueOf(activityInfo.getRowId())}, null, "_time");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created before the queries start, because a callback that finds no adapter drops its
            // rows.
            adapter = new ResultAdapter(this);
            // Both observers are registered before the first load, so changes made while it runs
            // are not missed.
            getActivity().getContentResolver().registerContentObserver(CampusUris.RESULT_MESSAGE_QUERY, false, messageObserver);
            getActivity().getContentResolver().registerContentObserver(CampusUris.RESULT_MEMBER_QUERY, false, memberObserver);
            loadMyspace();
            queryMessages();
            queryMembers();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregistering here stops the observers from requerying for a destroyed fragment.
            getActivity().getContentResolver().unregisterContentObserver(messageObserver);
            getActivity().getContentResolver().unregisterContentObserver(memberObserver);
        }

        public void loadMyspace() {
            ResultItem item = new ResultItem();
            item.activityInfo = activityInfo;
            // A throwaway item carries only activityInfo, the one field LoadMyspaceTask reads.
            new LoadMyspaceTask(this).execute(2, new ResultItem[]{item});
        }

        public void setActivityInfo(ActivityNewCache activityInfo) {
            this.activityInfo = activityInfo;
        }


        @Override
        protected View createContentView(LayoutInflater inflater) {
            View contentView = inflateLayout(inflater);
            // initListView runs after the layout is inflated and the first tab is selected.
            selectFirstTab();
            initListView(contentView);
            return contentView;
        }

        @Override
        public void onClick(View v) {
            // This id matches the footer row, the only view that uses this listener for it, since
            // group headers use the adapter's listener; request 61 returns to onActivityResult.
            if (v.getId() == R.id.id_activity_result_group_view) {
                Intent intent = new Intent(getActivity(), ActCampusEdit.class);
                intent.putExtra("title", getString(R.string.campus_activities_select_create_new_result));
                startActivityForResult(intent, 61);
            } else
                super.onClick(v);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled pickers and editors change nothing.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 19:// 选择其他好友
                        String id = data.getStringExtra("user_id");
                        // Adds to selectedItem, the group whose add row opened the picker.
                        addMember(id);
                        break;
                    case 61:// 添加结果组（相当于题目）
                        String result = data.getStringExtra("data");
                        // The edited text becomes the title of a new result group.
                        createResult(result);
                        break;
                    default:
                        break;
                }
            }
        }

        private void createResult(String noticeContent) {
            ResultItem item = new ResultItem();
            item.title = noticeContent;
            item.activityInfo = activityInfo;
            // The new group appears only after the message reload that SendResultTask starts on
            // success, followed by a message query.
            new SendResultTask(this).execute(2, new ResultItem[]{item});
        }

        private void addMember(String id) {
            AddResultTask task = new AddResultTask(this);
            // Needs selectedItem set by an add-row click; the id is written onto the adapter's own
            // item.
            selectedItem.userId = id;
            task.execute(2, new ResultItem[]{selectedItem});
        }

        private void initListView(View contentView) {
            // The control and its footer are built once, so a second call does not add another
            // footer.
            if (activityResultControl == null) {
                activityResultControl = new ActivityResultControl(getActivity());
                activityResultControl.initView(getActivity());
                // The control replaces the inflated layout as the fragment's content.
                setContentView(activityResultControl);
                // The row under the groups creates a new one (onClick).
                View createView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_activity_result_group, null);
                ((TextView) createView.findViewById(R.id.id_activity_result_group_textview)).setText(R.string.campus_activities_select_create_new_result);
                // The fragment's onClick handles this row by its view id.
                createView.setOnClickListener(this);
                ((ExpandableListView) activityResultControl.findViewById(R.id.id_loocha_expandable_listView)).addFooterView(createView);
            }
            listView = (ExpandableListView) activityResultControl
                    .findViewById(R.id.id_loocha_expandable_listView);
            // The default indicator is removed because getGroupView draws its own arrow.
            listView.setGroupIndicator(null);
            listView.setHeaderDividersEnabled(false);
            listView.setDivider(getResources().getDrawable(
                    android.R.color.transparent));
            listView.setChildDivider(getResources().getDrawable(
                    android.R.color.transparent));
            listView.setDividerHeight(getResources().getDimensionPixelSize(
                    R.dimen.group_divider_height));
            // The footer is added before setAdapter, an order that older ListView versions
            // require.
            listView.setAdapter(adapter);
        }

        public void loadMembers(String id) {
            // The result arrives only through the member query, because LoadUsersTask returns
            // nothing.
            new LoadUsersTask(this).execute(2, new String[]{id});
        }

    }

}
