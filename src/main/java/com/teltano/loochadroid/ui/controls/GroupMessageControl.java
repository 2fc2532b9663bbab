/*
 * Shows a group's chat as a bottom-stacked pull-to-refresh list, fed by cursor queries on the
 * group space URI, with a GroupMessageEditControl for composing. inflateContent wires up the list,
 * the edit control, and the music and network listeners, then starts loading a saved draft. On
 * each new cursor, showCursor either follows the newest row or keeps the reader's place. The
 * keyboard layout listener, the scroll listener, touches and message sends each switch the
 * transcript mode, so the list jumps to the bottom only when the user is there or has just acted.
 * pause saves the unsent text and sets sending, which makes connect defer its reload until onHide.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.campus.GMEditMsg;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.NetworkNotificationListener;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterGroupMessage;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.sends.AbstractEditControl;
import com.teltano.loochadroid.ui.controls.sends.AbstractLoochaEditControl;
import com.teltano.loochadroid.ui.controls.sends.GroupMessageEditControl;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.util.UniverseDataCache;

import java.util.ArrayList;

public class GroupMessageControl extends AbstractControlPullToRefresh implements View.OnTouchListener,
        NetworkNotificationListener, AbstractEditControl.ExpandListener, AbstractLoochaEditControl.MessageSendListener {
    /**
     * Set from the group in setGroup. Used to key the query selection, the draft, the unread count
     * and the notification tag.
     */
    private String spaceOwnerId;
    private AdapterGroupMessage adapter;
    /**
     * Message type written into the selection args and the edit control, so the query only returns
     * rows of this type.
     */
    private String messageType = String.valueOf(2005);
    private GroupMessageEditControl editControl;
    /**
     * Set by onMessageSend and cleared at the end of every showCursor, so it forces a scroll to
     * the bottom for exactly one cursor change.
     */
    private boolean skipNextUpdate = false;
    /**
     * True when the last visible row is within two rows of the end. Updated on every scroll.
     */
    boolean atBottom = false;
    private View emptyView;
    private String groupType;
    private TextView emptyText;
    private Group group;
    /**
     * True between pause and onHide. While it is set, connect only records a pending reload
     * instead of reloading.
     */
    private boolean sending = false;
    /**
     * Set when connect arrives while sending is true. onHide performs the deferred reload and
     * reloadMessages clears it.
     */
    private boolean pendingConnect = false;
    private boolean pulledToRefresh = false;

    public GroupMessageControl(Context context) {
        super(context);
    }

    public GroupMessageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The difference is in pixels between the window's root view and this
                        // control. A shrink of more than 250 is taken to mean the soft keyboard is
                        // open, and ALWAYS_SCROLL keeps the newest message in view above it.
                        int heightDiff = getRootView().getHeight() - getHeight();
                        if (heightDiff > 250) { // softkeyboard出现
                            android.widget.ListView realRefreshableView = pullToRefreshList
                                    .getRefreshableView();
                            realRefreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        }
                    }
                });
        if (pullToRefreshList != null) {
            // Stacking from the bottom keeps a short conversation against the input area, as a
            // chat layout expects.
            pullToRefreshList.getRefreshableView().setStackFromBottom(true);
            pullToRefreshList.setPullLabel(
                    getContext().getString(
                            R.string.pull_to_refresh_from_bottom_load_more), getMode());
        }
        // The adapter is registered as a listener only if the service instance already exists;
        // onShow removes it again.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(adapter);
        }
        // The edit control must be found and configured before the draft task runs, because
        // onPostExecute writes into it.
        editControl = (GroupMessageEditControl) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_loocha_pmessage_chat_edit_control);
        setupEditControl(editControl);
        ConnectionService.getInstance().registerNetworkNotificationListener(this);
        pullToRefreshList.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 10, visibleItemCount 8 and totalItemCount 20 give
                // 18 >= 18, so the list counts as at the bottom.
                atBottom = firstVisibleItem + visibleItemCount >= totalItemCount - 2;
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    // Once the end is not fully visible, NORMAL mode stops new rows from pulling
                    // the reader away from older messages.
                    pullToRefreshList.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                }
            }
        });
        android.widget.ListView realRefreshableView = pullToRefreshList
                .getRefreshableView();
        realRefreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        pullToRefreshList.setOnPullToRefreshBaseOnTouchListener(this);
        emptyView = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_loocha_list_empty_view);
        emptyText = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_loocha_list_empty_text);
        // These calls read spaceOwnerId as it is now, so setGroup has to have run first for them
        // to use this group's id.
        com.teltano.loochadroid.utils.NotificationUtils.getInstance().clearGroupMsgNotificationByTag(spaceOwnerId);
        new LoadGroupMessageTask().execute(1,
                GMEditMsg.class.getName(), spaceOwnerId);
    }

    /**
     * A null control is ignored. The control gets this chat's owner id, message type and group
     * type, a fixed space type of "5", enterprise "1", an empty-text check and a 1000-character
     * input limit. Its text field also gets this class as its touch listener.
     */
    public void setupEditControl(GroupMessageEditControl editControl) {
        if (editControl != null) {
            editControl.setExpandListener(this);
            editControl.setOnMessageSendListener(this);
            editControl.setSpaceOwnerId(spaceOwnerId);
            editControl.setSpaceType(String.valueOf(5));
            editControl.setMessageType(messageType);
            editControl.setEnterpriseId("1");
            editControl.setGroupType(groupType);
            editControl.setCheckEmpty(true);
            if (editControl.contentEdit != null)
                editControl.contentEdit.setOnTouchListener(this);
            editControl.setMaxInputLength(1000);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible clears the group's unread count.
        if (visibility == View.VISIBLE) {
            GroupProcessor.getInstance().resetSpaceCount(spaceOwnerId);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onShow() {
        // Besides resetting the unread count, this releases the edit control's resources, detaches
        // the adapter from MusicService and stops network notifications before delegating.
        GroupProcessor.getInstance().resetSpaceCount(spaceOwnerId);
        if (editControl != null) {
            editControl.releaseResources();
        }
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(adapter);
        }
        ConnectionService.getInstance().unregisterNetworkNotificationListener(this);
        super.onShow();
    }

    @Override
    public void onExpand() {
        try {
            // Posting defers the selection until after the pending layout, so the count includes
            // rows that have just arrived. Selecting count - 1 scrolls to the newest message.
            post(new Runnable() {
                @Override
                public void run() {
                    if (pullToRefreshList.getRefreshableView().getAdapter() != null) {
                        pullToRefreshList.getRefreshableView().setSelection(
                                pullToRefreshList.getRefreshableView().getAdapter().getCount() - 1);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public class LoadGroupMessageTask extends
            com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask<String, Void, GMEditMsg> {
        @Override
        protected GMEditMsg doInBackground(String... params) {
            // Missing arguments become empty strings. If either of the first two is empty, nothing
            // is fetched and the result is null.
            String prevToken = params.length == 0 ? "" : params[0];
            String nextToken = params.length > 1 ? params[1] : "";
            return TextUtils.isEmpty(prevToken) || TextUtils.isEmpty(nextToken) ? null : ProcessorRegistry
                    .getProcessor(DataFetchProcessor.class).fetchEntity(prevToken, nextToken, null,
                            GMEditMsg.class);
        }

        @Override
        protected void onPostExecute(GMEditMsg editMsg) {
            // 草稿
            if (editMsg != null && editMsg.message != null && TextUtils.isEmpty(editControl.getText())) {
                editControl.setText(EmojiSpanParser.parse(editMsg.message, getContext()));
            }
            super.onPostExecute(editMsg);
        }
    }

    /**
     * The group must be non-null, because its id is read immediately.
     */
    public void setGroup(Group group) {
        this.group = group;
        this.spaceOwnerId = group.getId();
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterGroupMessage(getContext());
        }
        return adapter;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2305;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2304;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ContentUris2.groupSpaceQueryUri;
    }

    @Override
    public Uri getAsyncUpdateUri() {
        return ContentUris2.groupSpaceUpdateUri;
    }

    @Override
    public void showCursor(Cursor cursor) {
        int count = cursor.getCount();
        int adapterCount = contentAdapter.getCount();
        // The last visible position plus one equals the row count only when the final row is on
        // screen. For example, with 30 rows and last visible position 29, the list is at the
        // bottom.
        int curVisible = pullToRefreshList.getRefreshableView().getLastVisiblePosition() + 1;
        boolean isAtBottom = adapterCount == curVisible;
        // When the list is at the bottom, or a message was just sent, ALWAYS_SCROLL makes the list
        // follow the new rows to the end.
        if (skipNextUpdate || isAtBottom) {
            pullToRefreshList.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            contentAdapter.changeCursor(cursor);
        } else {
            pullToRefreshList.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            int firstIndex = pullToRefreshList.getRefreshableView().getFirstVisiblePosition();
            int offsetTop = -1;
            boolean needRestore = false;

            // Position restoring is only attempted when the row count changed and the row at the
            // first visible index now has a different _id. In that case rows were inserted above
            // the reader.
            if (count != adapterCount) {
                long firstId = contentAdapter.getItemId(firstIndex);
                if (cursor.moveToPosition(firstIndex)) {
                    long cursorId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    if (cursorId != firstId) {
                        // the first position has changed
                        View firstView = pullToRefreshList.getRefreshableView().getChildAt(0);
                        if (null != firstView) {
                            offsetTop = firstView.getTop();
                            needRestore = true;
                        }
                    }
                }
            }
            contentAdapter.changeCursor(cursor);
            if (needRestore) {
                // Shift the index by the number of added rows and keep the pixel offset. For
                // example, 20 rows with index 5 at top -12 becoming 30 rows gives
                // setSelectionFromTop(15, -12), so the same message stays in place.
                pullToRefreshList.getRefreshableView().setSelectionFromTop(firstIndex + (count - adapterCount), offsetTop);
            }
        }
        skipNextUpdate = false;
    }

    @Override
    public void clearSelectionArgs() {
        // Rebuilds the four query arguments in the order the provider's selection expects: "0" on
        // the first request and "1" after it, then the owner id, the message type and "1".
        selectionArgs.clear();
        if (firstRequest)
            selectionArgs.add("0");
        else
            selectionArgs.add("1");
        selectionArgs.add(spaceOwnerId);
        selectionArgs.add(messageType);
        selectionArgs.add("1");
    }

    @Override
    public int getInflateLayout() {
        return com.teltano.loochadroid.campuscloud.R.layout.layout_group_message_control;
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, so cancelled pickers are ignored. Each request code is
        // forwarded to the matching edit control handler.
        if (resultCode == -1) {
            if (requestCode == 1) {
                if (editControl != null) {
                    editControl.onGalleryPhotoResult(-1, intent);
                }
            } else if (requestCode == 32) {
                if (editControl != null) {
                    editControl.onCameraPhotoResult(32, intent);
                }
            } else if (null != intent && requestCode == 33) {
                if (editControl != null) {
                    editControl.onCameraVideoResult(33, intent);
                }
            } else if (null != intent && requestCode == 3) {
                if (editControl != null) {
                    editControl.onCameraVideoResult(-1, intent);
                }
            } else if (requestCode == 4) {
                // Picked cached video files are attached and sent straight away, without further
                // input from the user.
                if (intent.hasExtra("cacheFileList")) {
                    ArrayList videoCacheFiles = (ArrayList) intent.getSerializableExtra("cacheFileList");
                    if (editControl != null) {
                        editControl.addAttachments(videoCacheFiles);
                        editControl.sendMessage();
                    }
                }
            } else if (requestCode == 8) {
                // Picked contacts are also attached and sent immediately.
                if (intent.hasExtra("pickCacheContacts")) {
                    ArrayList pickCacheContacts = (ArrayList) intent.getSerializableExtra("pickCacheContacts");
                    if (editControl != null) {
                        editControl.addAttachments(pickCacheContacts);
                        editControl.sendMessage();
                    }
                }
            }
        }
    }

    @Override
    protected int getDividerHeight() {
        return getContext().getResources().getDimensionPixelSize(com.teltano.loochadroid.campuscloud.R.dimen.grid_v_space);
    }


    @Override
    public void onHide() {
        // Ends the sending phase that pause started. A connect that arrived during it is handled
        // now.
        sending = false;
        super.onHide();
        if (pendingConnect) {
            reloadMessages();
        }
    }

    private void reloadMessages() {
        // Clearing the flag first stops a later onHide from reloading a second time. Marking the
        // request as first makes clearSelectionArgs send "0" for the first-page load.
        pendingConnect = false;
        setmFirstRequest(true);
        loadFirstPage();
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the superclass leaves unhandled count as a click outside the edit control.
        boolean handled = super.onTouchEvent(event);
        if (!handled && editControl != null) {
            editControl.onOutsideClick();
        }
        return handled;
    }

    @Override
    public void pause() {
        // Setting sending first means any connect from here on only sets pendingConnect.
        sending = true;
        String value = editControl.getText();
        // The draft is stored as a one-item PagedList whose tokens are the GMEditMsg class name
        // and the owner id. The same text is also written to the local status and the universe
        // cache under key 6 and the owner id.
        GMEditMsg msg = new GMEditMsg();
        msg.message = value;
        PagedList<GMEditMsg> temp = new PagedList<GMEditMsg>();
        temp.nextToken = spaceOwnerId;
        temp.prevToken = GMEditMsg.class.getName();
        temp.items = new ArrayList<>();
        temp.items.add(msg);

        ProcessorRegistry.getProcessor(DataFetchProcessor.class).loadEntities(temp, "", null, null,
                null, 1, null);
        ProcessorRegistry.<LocalDatabaseProcessor>getProcessor(LocalDatabaseProcessor.class).setStatus(spaceOwnerId, 6);
        UniverseDataCache.getInstance().setValue(String.valueOf(6), spaceOwnerId, value);
        super.pause();
    }


    @Override
    public void connect() {
        // If pause has run and onHide has not, the reload waits for onHide through pendingConnect.
        if (!sending) {
            reloadMessages();
        } else {
            pendingConnect = true;
        }
    }

    @Override
    public void disconnect() {
    }

    public void dismissEditInput() {
        if (editControl != null)
            editControl.hideKeyboard();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Records that this refresh came from a pull before the base class handles it.
        pulledToRefresh = true;
        super.onPullDownToRefresh(refreshView);
    }

    // The next cursor change scrolls the list to the bottom
    @Override
    public void onMessageSend() {
        skipNextUpdate = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the list hides the keyboard. Touching the input switches to ALWAYS_SCROLL so
        // the newest message stays visible while typing. Returning false lets both views still
        // handle the event.
        if (v == pullToRefreshList && event.getAction() == MotionEvent.ACTION_DOWN) {
            dismissEditInput();
        }
        if (editControl != null && v == editControl.contentEdit && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullToRefreshList.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
        return false;
    }

    @Override
    public void onQueryResult(Cursor result) {
        // The empty view and its text are updated before the result reaches the superclass.
        if (result.getCount() > 0) {
            emptyView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(VISIBLE);
            emptyText.setText(com.teltano.loochadroid.campuscloud.R.string.group_empty_chat);
        }
        super.onQueryResult(result);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        switch (scrollState) {
            // The fling case falls through, so both kinds of user scroll hide the keyboard.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                dismissEditInput();
        }
    }
}
