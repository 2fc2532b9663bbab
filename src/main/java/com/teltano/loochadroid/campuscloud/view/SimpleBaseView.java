/*
 * Presenter subtype with no members of its own.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.Presenter;

public interface SimpleBaseView extends Presenter {

}
