/*
 * Builds the chat body in code: a vertical LinearLayout holding the optional tool bar, a
 * FrameLayout with the pull-to-refresh message list, and the send editor from the subclass's
 * layout. onCreate then asks the subclass for its presenter and adapter. It attaches the editor's
 * presenter as a sub-presenter and, when that presenter is a ReceiverPresenter, registers this
 * screen for its callbacks; initToolMenu and onInitData run last. Pulling the list calls the
 * presenter's loadMore, and every result or state callback ends the refresh.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.ui.adapter.AdapterChatBase;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.presenter.ReceiverPresenter;
import com.teltano.mvp.view.GenericView;

/**
 * The chat frame that the personal, anonymous and chat room screens share: an optional tool bar,
 * the message list (pulled from the top for older messages) and the send editor below it. The
 * screen gives its presenter, its adapter and the layouts of its editor and tool bar.
 */
public abstract class ChatBaseActivity extends SlidingContentActivity implements GenericView<Cursor>,
        ReceiverPresenter.ReceiverCallback, View.OnClickListener {

    protected AdapterChatBase adapter;
    protected PMSendEditorView editorView;
    protected PullToRefreshListView pullRefreshView;
    /** Holds the message list; screens lay their own panels over it. */
    protected FrameLayout contentLayout;

    /**
     * Gives the screen's presenter; pulls call its loadMore, so it must be an ItemPresenter.
     */
    protected abstract ItemPresenter createPresenterBuilder();

    /**
     * Gives the list adapter; setData passes every loaded cursor to it.
     */
    protected abstract AdapterChatBase createAdapter();

    /** The layout whose root is the screen's send editor. */
    protected abstract int getSendEditorLayout();

    /** The layout of a tool bar above the messages, or 0 for none. */
    protected int getToolBarLayout() {
        return 0;
    }

    /**
     * Receives the inflated tool bar after it is added, and is called only when getToolBarLayout
     * is not 0.
     */
    protected void initToolBar(View toolBar) {
    }

    /** Fills the title bar's popup menu. */
    protected void initToolMenu() {
    }

    /**
     * Runs at the end of onCreate, once presenter, adapter and editor are in place, for the screen
     * to start its loading.
     */
    protected void onInitData() {
    }

    /** Called when a loaded cursor holds no message. */
    protected void onNoData() {
    }

    protected void showClearDialog() {
    }

    /**
     * Subclasses may change which ends of the list can be pulled; the mode is applied before the
     * refresh listener is set.
     */
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        if (getToolBarLayout() != 0) {
            // The tool bar is inflated with body as parent but not attached, so its layout params
            // suit a LinearLayout before addView adds it.
            View toolBar = getLayoutInflater().inflate(getToolBarLayout(), body, false);
            body.addView(toolBar);
            initToolBar(toolBar);
        }
        contentLayout = new FrameLayout(this);
        pullRefreshView = new PullToRefreshListView(this);
        pullRefreshView.setMode(getPullMode());
        // Every pull asks the presenter for more through loadMore; with the default mode this
        // means older messages at the top.
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ((ItemPresenter) getPresenter()).loadMore();
            }
        });
        contentLayout.addView(pullRefreshView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A height of 0 with weight 1 gives the message list all the height left over by the tool
        // bar and the editor.
        body.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The cast requires the editor layout's root to be a PMSendEditorView; any other root
        // throws ClassCastException here.
        editorView = (PMSendEditorView) getLayoutInflater().inflate(getSendEditorLayout(), body, false);
        body.addView(editorView);
        setBody(body);

        // The presenter and adapter are created only after all views exist, so the subclass
        // factories may use them.
        setPresenter(createPresenterBuilder());
        adapter = createAdapter();
        pullRefreshView.getRefreshableView().setAdapter(adapter);
        // While the last row shows (as onMessageSent leaves it), a new row scrolls into view: a sent or synced line shows.
        pullRefreshView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // An editor without a presenter is still shown, but it takes no part in the presenter
        // chain and gets no receiver callback.
        if (editorView.getPresenter() != null) {
            getPresenter().addSubPresenter(editorView.getPresenter());
            if (editorView.getPresenter() instanceof ReceiverPresenter) {
                ((ReceiverPresenter) editorView.getPresenter()).setReceiverCallback(this);
            }
        }
        initToolMenu();
        onInitData();
    }

    @Override
    public void setData(Cursor cursor, boolean isRefresh) {
        adapter.changeCursor(cursor);
        // The pull indicator stops for whichever load produced the cursor.
        pullRefreshView.onRefreshComplete();
        // A null cursor counts as empty, so onNoData runs for both a null and an empty cursor.
        if (cursor == null || cursor.getCount() == 0) {
            onNoData();
        }
    }

    /** A sent message shows at the bottom of the list. */
    @Override
    public void onMessageSent() {
        ListView listView = pullRefreshView.getRefreshableView();
        // Selecting the last position scrolls the list to the newest message.
        listView.setSelection(listView.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
    }

    public CommentView getCommentViewBase() {
        return editorView;
    }

    public PMSendEditorView getEditor() {
        return editorView;
    }

    public void clearInput() {
        editorView.resetEditor();
    }

    public void clearComments() {
        adapter.changeCursor(null);
    }

    public void setReplyText(String text) {
        editorView.setEditText(text);
    }

    /** Puts the text in place of the editor's characters from start to end. */
    public void insertReplyText(String text, int start, int end) {
        // Both bounds are clamped to the text, and end is kept no smaller than start. With
        // "hello", start 1 and end 3 give "h" + text + "lo"; start 7 and end 2 become 5 and 5, so
        // the text is appended.
        String current = editorView.getEditText();
        start = Math.max(0, Math.min(start, current.length()));
        end = Math.max(start, Math.min(end, current.length()));
        editorView.setEditText(current.substring(0, start) + text + current.substring(end));
    }

    /** The chat frame has no styling of its own by gender or by profile. */
    protected void applyGender(int gender) {
    }

    protected void applyProfileExtra(String extra) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading2() {
        // Every state callback only stops the pull indicator; the list keeps showing whatever
        // cursor setData last gave it.
        pullRefreshView.onRefreshComplete();
    }

    @Override
    public void showEmpty() {
        pullRefreshView.onRefreshComplete();
    }

    @Override
    public void showNetworkError() {
        pullRefreshView.onRefreshComplete();
    }

    @Override
    public void showContent() {
        pullRefreshView.onRefreshComplete();
    }
}
