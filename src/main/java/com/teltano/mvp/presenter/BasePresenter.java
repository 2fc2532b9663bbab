/*
 * Declares the context and view accessors, the operations on the sub-presenter list, and one
 * method for each Activity lifecycle and state callback that a host forwards.
 */
package com.teltano.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.mvp.view.Presenter;

/**
 * Presenter contract: holds its context and view, takes the host's lifecycle calls and hands
 * them on to its sub presenters.
 */
public interface BasePresenter<C extends Context, V extends Presenter> {
    C getContext();

    void setContext(C context);

    V getView();

    void setView(V view);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    /**
     * Sub presenters are taken as raw BasePresenter, so their context and view types are not
     * checked.
     */
    void addSubPresenter(BasePresenter presenter);

    boolean removePresenter(BasePresenter presenter);

    void clearPresenters();

    void reset();

    void onNewIntent(Intent intent);

    void onCreate(Bundle inState);

    void onStart();

    void onFirstStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle inState);

    boolean onBackPressed();
}
