/*
 * Lists what a host screen forwards to a control it shows: the resume, pause and destroy steps of
 * its lifecycle, the fragment it sits in, and the listener to tell when its content changes.
 */
package com.teltano.loochadroid.ui.controls;

import android.support.v4.app.Fragment;

import com.teltano.loochadroid.listener.LoadMoreListener;

/**
 * What a screen forwards to a control it hosts: its lifecycle, its fragment and the listener that
 * hears when the control's content moved.
 */
public interface ControlCallbacks {
    void onResume();

    void onPause();

    void onDestroy();

    void setFragmentRef(Fragment fragment);

    void setInvalidateListener(LoadMoreListener listener);
}
