package com.teltano.mvp.view;

/**
 * Component view whose content is loaded, with the loading, empty, error and content states of
 * ContentView.
 */
public interface LoadableView extends ComponentView, ContentView {
}
