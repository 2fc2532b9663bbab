/*
 * Declares a ComponentView contract for a binding screen. It covers resetting, showing results and
 * messages keyed by an integer status code, showing progress, setting the bound status and
 * enabling the button.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.ComponentView;

import java.util.Map;

public interface BindView extends ComponentView{
    void resetBind();
    void showResultData(int statusCode, Map<String, Object> resultMap);
    void showMessage(int statusCode, String message);
    void showMessageWithFlag(int statusCode, String message, boolean isBinding);
    void showProgress(int statusCode, int type);
    void isReady();
    void beginLeftSwitch();
    void setBindedStatus(int statusCode);

    void setBtnEnable(boolean enable);
}
