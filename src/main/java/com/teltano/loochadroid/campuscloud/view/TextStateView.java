/*
 * Declares a MessageView that shows a text state message together with a boolean show flag.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface TextStateView extends MessageView{
    void showTextState(String message, boolean isShow);
}
