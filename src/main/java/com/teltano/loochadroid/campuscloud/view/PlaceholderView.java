/*
 * Declares an empty MessageView subtype that adds no members.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface PlaceholderView extends MessageView {
}
