/*
 * Shows a paged feed of messages for one tag, and supports reply counts and sharing. The tag and a
 * message id come from the launching intent. loadData requests pages of 20 from
 * SpaceMessageBaseDao using the message id, a one-item tag list and the refresh mode. praise
 * starts a PraiseLoader, which calls countReplies and returns through onPraiseLoaded to update the
 * item's page. share stores the message text and opens a reused ShareDialog with this presenter as
 * its processor. onComplete later puts that text into the view on the handler's thread.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.dao.SpaceMessageBaseDao;
import com.teltano.loochadroid.campuscloud.presenter.FeedListView;
import com.teltano.loochadroid.campuscloud.view.ItemListView;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class TopicSharePresenter extends PagedListPresenter<ItemListView> implements ShareCallback, FeedListView<ItemListView> {
    private ShareDialog shareDialog;
    String tag;
    String messageId;
    /**
     * Written by share and read in onComplete, so if several shares happen the last one's text is
     * used.
     */
    String shareText = "";
    /**
     * Created with the presenter, on the thread that constructs it. onComplete posts through it so
     * the view update runs on that thread.
     */
    Handler handler = new Handler();

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
        // getIntent is used without a null check, so this screen expects a launching intent. A
        // missing extra leaves the field null.
        if (intent.hasExtra("tag"))
            tag = intent.getStringExtra("tag");
        if (intent.hasExtra("message_id"))
            messageId = intent.getStringExtra("message_id");
    }

    /**
     * No request code triggers any action on this screen.
     */
    @Override
    public void onResult(int requestCode) {

    }

    @Override
    public void checkBindMobile() {

    }

    @Override
    public void openTopic(TopicMessageCache cache) {
        Intent intent = new Intent(getContext(), ActTopicDetail.class);
        intent.putExtra("cache_element", cache);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    @Override
    public void praise(String id) {
        Bundle args = new Bundle();
        args.putString("message_id", id);
        // The message id travels in the loader args. onPraiseLoaded destroys the loader, which
        // frees id_praise for the next praise.
        initLoader(R.id.id_praise, args, new PraiseLoader(getContext(), this));
    }

    @Override
    public void share(TopicMessageCache cache) {
        // cache.getContent() must be non-null here.
        shareText = cache.getContent().textMessage;
        showShareDialog(cache);
    }

    private void showShareDialog(TopicMessageCache
                                         cache) {
        // The dialog is created once and reused. The feed and processor are set again on every
        // share.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext(), 2);
        }
        shareDialog.setFeed(cache);
        shareDialog.setProcessor(this);
        shareDialog.show();
    }


    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // The list always holds exactly one tag, even when tag is null.
        List<String> tags = new ArrayList<String>(1);
        tags.add(tag);
        return ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).fetchMessageList(messageId, tags, getRefreshMode(), 20);
    }

    @Override
    public void onResponse(HttpResult<Object> data) {
        // Only status "0" is handled; any other status changes nothing. In refresh mode "0",
        // setData gets false, and otherwise true. An empty page also hides the second loading
        // indicator.
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            List<TopicMessageCache> cacheList = (List<TopicMessageCache>) data.getEntity();
            if (cacheList != null) {
                if (TextUtils.equals(getRefreshMode(), "0")) {
                    getView().setData(cacheList, false);
                } else {
                    getView().setData(cacheList, true);
                }
                if (cacheList.size() <= 0) {
                    getView().hideLoading2();
                }

            }
        }
    }

    @Override
    public void onComplete(String tag, Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getView().setEmptyText(shareText);
            }
        });

    }

    @Override
    public void onFailed(String tag, int statusCode) {

    }

    private static class PraiseLoader extends NetworkDataLoader {


        public PraiseLoader(Context context, TopicSharePresenter presenter) {
            super(context, presenter);
        }

        public Integer praiseMessage() throws ConnectException, ResponseCodeException, ServerResponseException {
            // The args are the bundle built in praise, so "message_id" is always present when the
            // load was started from there.
            String messageId = getArgs().getString("message_id");
            return ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).countReplies(messageId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult data) {
            super.handleResult(loader, data);
            if (getPresenter() != null) {
                // The id is read again from the args so the callback knows which item the count
                // belongs to.
                String messageId = getArgs().getString("message_id");
                TopicSharePresenter presenter = (TopicSharePresenter) getPresenter();
                presenter.onPraiseLoaded(loader, data, messageId);
            }
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return praiseMessage();
        }
    }

    private void onPraiseLoaded(Loader<HttpResult<Integer>> loader, HttpResult<Integer> data, String messageId) {
        destroyLoader(loader.getId());
        // data must be non-null. A positive count is shown as is; for example, 3 leads to
        // showItemsPage(id, 3, true). With no positive count, status "64" shows -1, and any other
        // status changes nothing.
        if (data.getEntity() != null && data.getEntity() > 0) {
            getView().showItemsPage(messageId, data.getEntity(), true);
        } else if ("64".equals(data.getStatusCode())) {
            getView().showItemsPage(messageId, -1, true);
        }
    }
}
