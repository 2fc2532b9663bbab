/*
 * Lists the host events a view receives: back press, show and hide, pause, state save and restore,
 * activity results and cache loaded, plus refreshView.
 */
package com.teltano.mvp.view;

import android.content.Intent;
import android.os.Bundle;

public interface LifecycleView extends Presenter {
    boolean handleBackPressed();

    void refreshView();

    void onRestoreState(Bundle oldState);

    void onActivityResult3(int requestCode, int resultCode, Intent data);

    void onShow();

    void onHide();

    void onSaveState(Bundle outState);

    void pause();

    void onCacheLoaded();
}
