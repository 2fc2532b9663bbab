/*
 * WebViewView specialization with the same WebVideoView bound and no members of its own.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.loochadroid.campuscloud.view.WebVideoView;

public interface WebPageView<V extends WebVideoView> extends WebViewView<V>{
}
