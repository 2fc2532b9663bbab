/*
 * Loader-based presenter contract with three calls: a net-account login taking a message, name and
 * password; openMyQrCode; and processing of a barcode string.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface MessageEditView<V extends Presenter> extends LoaderPresenterContract<V>{
    void loginNetAccount(String msg, String name, String password);
    void openMyQrCode();
    void processBarcode(String msg);
}
