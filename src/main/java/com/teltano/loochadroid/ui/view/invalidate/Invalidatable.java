/*
 * A single setter through which a host hands the view a LoadMoreListener, to be called when the
 * view needs redrawing.
 */
package com.teltano.loochadroid.ui.view.invalidate;

import com.teltano.loochadroid.listener.LoadMoreListener;

/**
 * A view that tells its host, through the listener, when its content moved and the host should
 * redraw what lies over it.
 */
public interface Invalidatable {

    void setInvalidateListener(LoadMoreListener invalidateListener);
}
