/*
 * Presenter whose only call hands it an int index.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.Presenter;

public interface IndexView extends Presenter {

    public void setIndex(int index);

}
