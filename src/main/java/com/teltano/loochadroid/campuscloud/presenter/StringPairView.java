/*
 * ItemPresenter contract over a ContentView with an int onResult callback and a call that sends a
 * response as a message id and an option string.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface StringPairView<V extends ContentView> extends ItemPresenter<V>{
    void onResult(int actionId);
    void sendResponse(String messageId,String option);

}
