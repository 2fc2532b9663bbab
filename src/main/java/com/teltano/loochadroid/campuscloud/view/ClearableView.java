/*
 * Declares a ComponentView that can show an empty view, either with or without a message string.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.ComponentView;

public interface ClearableView extends ComponentView {
    void showEmptyView();
    void showEmptyMessage(String message);
}
