package com.teltano.mvp.view;

/**
 * Component view whose content is loaded.
 */
public interface LoadableView extends ComponentView {
}
