/*
 * Receives the query text each time a search panel dispatches one.
 */
package com.teltano.loochadroid.ui.controls.panel;

public interface SearchPanelListener {
    public void onSearch(String keyword);
}
