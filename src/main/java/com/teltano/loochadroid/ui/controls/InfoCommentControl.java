/*
 * Shows a pull-to-refresh list of comments on one information item, with an
 * InfoContentDetailControl as the list header that shows the item itself. The comment list is
 * queried through CampusUris.INFORMATION_COMMENT_QUERY using the selection arguments built in
 * clearSelectionArgs. The header runs its own query and reports back through onResult, which binds
 * the parsed NewsContents into the header, or asks the header to load the content when the result
 * is null. Share, comment and praise counts are read from the header, falling back to "0" until it
 * exists. A login broadcast receiver and a MusicService listener are added in inflateContent and
 * removed in onShow.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.CommentListAdapter;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochashareutil.R;

public class InfoCommentControl extends AbstractControlPullToRefresh implements AbstractAsyncControl.AsyncControlListener,
        OptionListDialog.OptionDeletedListener {

    /**
     * Sent as the third selection argument; nothing in this class reassigns it, so that argument
     * is always "true".
     */
    private boolean loadMore = true;
    protected InfoContentDetailControl headControl;
    /**
     * Created in getLoadContentAdapter. It is also the MusicService state listener, and the target
     * of the notification switching in pause and onHide.
     */
    protected CommentListAdapter contentAdapter2;
    protected String imageType;
    protected boolean haveInfoArea = false;
    /**
     * Copied into the header control when getHeadView first builds it; the single-argument
     * constructor leaves them null.
     */
    protected String infoId, type, code,newType;
    protected int flowId;
    private CommentCountReceiver receiver;

    public InfoCommentControl(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        if (loadingArea != null)
            loadingArea.setBackgroundResource(R.drawable.transparent);
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(contentAdapter2);
        }
        receiver = new CommentCountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.loginSuccessAction);
        getContext().registerReceiver(receiver, filter);
    }

    public void setHaveInfoArea(boolean flag) {
        haveInfoArea = flag;
    }

    /**
     * Supplies the item identifiers that getHeadView hands to the header and clearSelectionArgs
     * puts into the comment query.
     */
    public InfoCommentControl(Context context, String infoId, String type, String code, int flowId,String newtype) {
        super(context);
        this.infoId = infoId;
        this.type = type;
        this.code = code;
        this.flowId = flowId;
        this.newType = newtype;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 60011;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.INFORMATION_COMMENT_UPDATE;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The space type is "0", the same value the header's comment button sends as "space_type".
        // Deletions reported by the adapter reach onOptionDeleted through the selection listener.
        contentAdapter2 = new CommentListAdapter(getContext(), type, String.valueOf(0));
        contentAdapter2.setSelectionListener(this);
        return contentAdapter2;
    }

    @Override
    public int getAsyncQueryToken() {
        return 60001;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // BOTH lets the list be pulled from the top and from the bottom.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.INFORMATION_COMMENT_QUERY;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
    }

    @Override
    protected boolean getVerticalScrollBarEnabled() {
        return false;
    }

    @Override
    public View getHeadView() {
        // The header is built only once. Later calls return the same instance, so its query starts
        // only on the first call.
        if (headControl == null) {
            headControl = new InfoContentDetailControl(getContext());
            headControl.inflateContent(getContext());
            headControl.setInfoId(infoId);
            headControl.setCode(code);
            headControl.setType(type);
            headControl.setFlowId(flowId);
            headControl.setImageType(imageType);
            headControl.setNewType(newType);
            // Query results from the header come back through onResult below; the listener is
            // attached first, so a query that finishes at once (no cached content) reaches it.
            headControl.setQueryCompleteListener(this);
            headControl.startQuery();
        }
        return headControl;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        selectionArgs.add(infoId);
        selectionArgs.add(String.valueOf("20"));
        selectionArgs.add(String.valueOf(loadMore));
    }

    @Override
    public void onShow() {
        if (headControl != null) {
            headControl.onShow();
        }
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(contentAdapter2);
        }
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        if (contentAdapter2 != null)
            contentAdapter2.enableNotifications();
    }

    @Override
    public void pause()
    {
        super.pause();
        if (contentAdapter2 != null)
            contentAdapter2.disableNotifications();
    }

    @Override
    public void onQueryResult(Cursor cursor) {
        if (headControl != null) {
            hideLoading7();
            setDataLoaded(true);
        }
        super.onQueryResult(cursor);
    }

    public String getmCurrentShareCount() {
        return headControl != null ? headControl.getCurrentShareCount() : "0";
    }

    public String getCurrentCommentCount() {
        return headControl != null ? headControl.getCurrentCommentCount() : "0";
    }

    public String getCurrentPraisedCount() {
        return headControl != null ? headControl.getCurrentPraisedCount() : "0";
    }

    /**
     * setNewsContent runs first so that realtimeInfo exists before bindContents copies the item's
     * counts into it.
     */
    protected void applyContents(NewsContents contents) {
        if (headControl != null) {
            headControl.setNewsContent(contents);
            headControl.bindContents(contents);
        }
    }

    private void refreshHead() {
        if (headControl != null) {
            headControl.loadContent();
        }
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            this.refreshHead();
        }
        if (result instanceof NewsContents) {
            applyContents((NewsContents) result);
        }
    }

    @Override
    public void onOptionDeleted() {
        if (headControl != null) {
            headControl.decrementCommentCount();
        }
    }

    /**
     * 登录成功后重新刷信息
     */
    private class CommentCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), BroadcastActions.loginSuccessAction)) {
                loadPage("0");
                if (headControl != null) {
                    headControl.loadPage("0");
                    headControl.startQuery();
                }
            }
        }

    }


}
