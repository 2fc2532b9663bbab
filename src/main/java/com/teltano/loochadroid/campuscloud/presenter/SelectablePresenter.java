package com.teltano.loochadroid.campuscloud.presenter;

/**
 * Checkable presenter adding no methods.
 */
public interface SelectablePresenter extends CheckablePresenter {

}
