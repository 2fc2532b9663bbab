/*
 * Message view with no methods beyond those of MessageView.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface PlaceholderView2 extends MessageView {

}
