/*
 * Declares a MessageView subtype with no members; EmptyChildView extends it.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface EmptyView extends MessageView {
}
