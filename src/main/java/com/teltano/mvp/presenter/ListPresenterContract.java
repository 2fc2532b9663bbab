/*
 * Extends the content picker with one call, reload, which asks for the file list again.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.MediaOptionsView;

/**
 * Picker presenter of a list of files that can be loaded again.
 */
public interface ListPresenterContract<C extends Context, V extends MediaOptionsView> extends ContentLoader<C, V> {
    void reload();
}
