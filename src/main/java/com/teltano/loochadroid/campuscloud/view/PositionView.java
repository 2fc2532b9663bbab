/*
 * Presenter that takes a position, or an offset paired with a highlight value.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.Presenter;

public interface PositionView extends Presenter {

    public void setPosition(int value);

    public void setOffset(int value, int highlight);

}
