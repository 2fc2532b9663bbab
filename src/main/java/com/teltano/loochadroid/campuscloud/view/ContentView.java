/*
 * Declares an empty ComponentView subtype with no members of its own.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.ComponentView;

public interface ContentView extends ComponentView {
}
