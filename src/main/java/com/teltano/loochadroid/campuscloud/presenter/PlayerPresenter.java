/*
 * Loader-backed presenter contract for a player view. It sets text, visibility, the private and
 * self flags and the enabled state. It pauses, stops, resets, reports readiness, and begins a left
 * switch that returns a boolean.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface PlayerPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public boolean beginLeftSwitch();
	public void setText2(String text);
	public void setVisible(boolean value);
	public void setFlags(boolean isPrivate, boolean isSelf);
	public void onHide();
	public void setEnabled2(boolean isEnabled);
	public void pause();
	public void stop();
	public void reset();
	public boolean isReady();
}
