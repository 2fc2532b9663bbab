package com.teltano.mvp.view;

/**
 * View of a component that a presenter drives.
 */
public interface ComponentView extends Presenter {
}
