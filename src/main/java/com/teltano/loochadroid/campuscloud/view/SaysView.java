/*
 * Presenter that clears its says or sets boss or custom says, each with an int timeout.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.Presenter;

public interface SaysView extends Presenter {

    public void clearSays();

    public void setBossSays(int timeout);

    public void setCustomSays(int timeout);

}
