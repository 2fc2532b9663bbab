/*
 * Declares an empty MessageView subtype; it adds no methods or constants.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface BaseView extends MessageView {
}
