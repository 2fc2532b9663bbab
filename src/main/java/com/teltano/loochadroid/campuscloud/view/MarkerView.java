/*
 * Declares an empty MessageView subtype that declares no members.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface MarkerView extends MessageView {
}
