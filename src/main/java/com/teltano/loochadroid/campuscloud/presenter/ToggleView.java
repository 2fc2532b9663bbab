package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface ToggleView<V extends Presenter> extends LoaderPresenterContract<V>{
    void toggle();
    void setChecked(boolean flag);
    void setVisible(boolean flag);
    void setEnabled(boolean flag);
    void apply();
    void reset();
    void hide();
    boolean isEnabled();
    /**
     * Sets visibility and the checked value together in one call.
     */
    void setState(boolean visible,int checked);
}
