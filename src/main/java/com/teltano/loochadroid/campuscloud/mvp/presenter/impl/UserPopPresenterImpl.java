/*
 * Backs the pop shown for a nearby user. loadUser stores the user and shows friend and buzz state
 * from local processors; sayHi, setBuzz and showDetail then act on that stored user and return
 * early until it is set. loadSimpleMessage stores a separate user whose short line openSimplePop
 * later expands into the full pop. A buzz change runs in a BuzzLoader, whose loader id picks the
 * VisitorDao call, and comes back through onBuzzResult. The accost dialog reports back through
 * onResult, which can open the chat.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserPopPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.UserPopViewer;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

/**
 * Runs the actions of the nearby user pop: the friend and buzz state come from the local friend
 * and visitor tables, the buzz changes go through VisitorDao, hi opens a chat or the accost
 * dialog as the nearby list does.
 */
public class UserPopPresenterImpl extends LoaderPresenter<UserPopViewer> implements UserPopPresenter<UserPopViewer>, LbsDialog.LbsCallback {

    /**
     * Set only by loadUser; while null, the pop's actions return without doing anything.
     */
    private UserNearBy user;
    /**
     * Set only by loadSimpleMessage and kept apart from user, so the short line and the full pop
     * can hold different users.
     */
    private UserNearBy simpleUser;

    @Override
    public void loadUser(UserNearBy userNearBy) {
        user = userNearBy;
        getView().setHiInterface(ProcessorRegistry.getProcessor(FriendProcessor2.class).isFriend(userNearBy.getId()));
        // A visitor row means the user is buzzed; its score holds the buzz choices.
        VisitorCache visitor = ProcessorRegistry.getProcessor(VisitorDao.class).fetchVisitor(userNearBy.getId());
        getView().setBuzzState(visitor != null, visitor != null ? visitor.getScore() : 0);
    }

    @Override
    public void loadSimpleMessage(UserNearBy userNearBy) {
        simpleUser = userNearBy;
        // An empty signature falls back to the user's name.
        getView().setSimpleMessage(TextUtils.isEmpty(userNearBy.signature) ? userNearBy.getName() : userNearBy.signature);
    }

    @Override
    public void sayHi() {
        if (user == null) {
            return;
        }
        // A guest is sent to login instead, and neither the chat nor the dialog opens.
        if (!LoochaSettings.isLoggedIn()) {
            CampusActivityManager.startLogin(getContext());
            return;
        }
        // The record built here goes either straight into the chat intent or into the accost
        // dialog, which hands it back as obj in onResult.
        MediaResource friend = new FriendCache(user.getId(), user.getName(), user.getAvatar()).toRecord();
        // A stranger gets the accost dialog when the entity with id "0" is synced; anyone else goes
        // straight to the chat.
        if (!ProcessorRegistry.getProcessor(FriendProcessor2.class).isFriend(user.getId())
                && ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0")) {
            // Passing this as the dialog's callback is what lets result code 0 reach openChat.
            new AccostDialog(getContext(), this, friend).showDialog();
        } else {
            openChat(friend);
        }
    }

    private void openChat(MediaResource friend) {
        Intent toPerson = new Intent(getContext(), ActPersonalChat.class);
        toPerson.putExtra("chat_friend", friend);
        CampusActivityManager.startIfAllowed(getContext(), toPerson);
    }

    @Override
    public void setBuzz(boolean buzzing, int flags) {
        if (user == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("key_user_id", user.getId());
        args.putBoolean("key_buzzing", buzzing);
        args.putInt("key_buzz_value", flags);
        // The loader id selects the action, as in the nearby list.
        int id = !buzzing ? R.id.delete_data : flags == 0 ? R.id.post_data : R.id.change_data;
        // For example, setBuzz(true, 0) posts a new visitor row and setBuzz(true, 2) updates its
        // score to 2, while setBuzz(false, x) deletes the row whatever x is. The bundle travels
        // with the loader and is read back in onBuzzResult.
        restartLoader(id, args, new BuzzLoader(getContext(), this));
    }

    private void onBuzzResult(Loader<HttpResult<Boolean>> loader, HttpResult<Boolean> result) {
        // The args are read from the loader object itself, so they are still available after its
        // id is destroyed.
        destroyLoader(loader.getId());
        Bundle args = ((BuzzLoader) loader).getArgs();
        if ("0".equals(result.getStatusCode())) {
            // The shown state comes from the requested args rather than the entity, since loadData
            // always returns true.
            getView().setBuzzState(args.getBoolean("key_buzzing"), args.getInt("key_buzz_value"));
        } else {
            ToastHelper.showToast(getContext(), R.string.change_buzzing_state_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showDetail() {
        if (user == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ActSimpleProfile.class);
        intent.putExtra("cache_user", new FriendCache(user.getId(), user.getName(), user.getAvatar()));
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    @Override
    public void openSimplePop() {
        if (simpleUser != null) {
            // A pending layout is cancelled before the full pop is shown for the user stored
            // earlier.
            getView().cancelPendingLayout();
            getView().showUserNearBy(simpleUser);
        }
    }

    /**
     * Called by the accost dialog from sayHi; requestCode is not read, and result codes other than
     * -1, -2 and 0 do nothing.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Object obj) {
        // -1 is a network failure, -2 an unknown error; 0 carries the user to chat with.
        switch (resultCode) {
            case -1:
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                break;
            case -2:
                ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT);
                break;
            case 0:
                openChat((MediaResource) obj);
                break;
        }
    }

    /**
     * Cancelling the dialog needs no action: nothing was started.
     */
    @Override
    public void onCancel2(int requestCode) {
    }

    /**
     * Static, so it holds the presenter only through NetworkDataLoader; getPresenter can return
     * null by the time the result arrives.
     */
    private static class BuzzLoader extends NetworkDataLoader<Boolean, UserPopPresenterImpl> {
        public BuzzLoader(Context context, UserPopPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Boolean loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            VisitorDao visitorDao = ProcessorRegistry.getProcessor(VisitorDao.class);
            String userId = getArgs().getString("key_user_id");
            // The id is the one chosen in setBuzz. Any other id makes no DAO call but still
            // returns true.
            switch (getId()) {
                case R.id.post_data:
                    visitorDao.addVisitor(userId);
                    break;
                case R.id.delete_data:
                    visitorDao.removeVisitor(userId);
                    break;
                case R.id.change_data:
                    visitorDao.updateVisitor(userId, getArgs().getInt("key_buzz_value"));
                    break;
            }
            // A failing DAO call ends this method by throwing one of the declared exceptions, so
            // the status code checked in onBuzzResult decides success.
            return true;
        }

        @Override
        public void onResultHandled(Loader<HttpResult<Boolean>> loader, HttpResult<Boolean> result) {
            // With no presenter left, the result is dropped and the view is not touched.
            if (getPresenter() != null) {
                getPresenter().onBuzzResult(loader, result);
            }
        }
    }
}
