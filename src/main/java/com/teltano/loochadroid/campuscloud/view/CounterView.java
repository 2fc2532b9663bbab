/*
 * Shows a count together with a direction value, optionally with text, and can be hidden or
 * disabled.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface CounterView extends MessageView {

    public void setVisible(boolean visible);

    public void setCount(int count, int direction);

    public void setCountText(int count, int direction, CharSequence text);

    public void setEnabled(boolean enabled);

}
