/*
 * Loader-backed presenter contract for playback controls: previous, next, play, pause, stop, and
 * seek to an int progress.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface ControlPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

    public void previous();
    public void next();
    public void play();
    public void pause();
    public void stop();
    public void seek(int progress);
}
