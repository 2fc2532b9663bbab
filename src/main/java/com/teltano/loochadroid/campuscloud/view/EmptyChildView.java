/*
 * Declares an EmptyView subtype with nothing further, so through EmptyView it is also a
 * MessageView.
 */
package com.teltano.loochadroid.campuscloud.view;

public interface EmptyChildView extends EmptyView {
}
