/*
 * Message view with a loading indicator that can also show an int progress value.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface LoadingView extends MessageView {

    public void showLoading();

    public void setProgressValue(int progress);

    public void hideLoading3();

}
