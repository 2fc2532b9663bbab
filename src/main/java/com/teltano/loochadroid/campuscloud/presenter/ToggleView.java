/*
 * Loader-based presenter contract for settings. It has boolean setters for buzz alert, accost, GPS
 * hiding and notification state, the last with an int setting. It also loads settings, checks for
 * updates, clears the cache, exports the database and answers isEnabled.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface ToggleView<V extends Presenter> extends LoaderPresenterContract<V>{
    void exportDatabase();
    void setBuzzAlert(boolean checked);
    void setAccostEnabled(boolean isChecked);
    void setHideOpenGps(boolean isChecked);
    void loadSettings();
    void checkUpdate();
    void clearCache();
    boolean isEnabled();
    void setNotificationState(boolean isChecked, int implSetting);
}
