/*
 * An ItemListView over a ContentView that declares no members of its own.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.view.ContentView;

public interface FeedListView<V extends ContentView> extends ItemListView<V>{}
