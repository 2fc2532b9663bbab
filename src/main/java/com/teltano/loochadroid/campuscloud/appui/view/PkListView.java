/*
 * Defines a PK list page that plugs TypedPhotoPresenter and AdapterPkArea into the cursor-driven
 * list base, with an empty header view above the rows.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ResourceCursorAdapter;

import com.teltano.loochadroid.campuscloud.presenter2.TypedPhotoPresenter;
import com.teltano.loochadroid.ui.adapter.AdapterPkArea;

/**
 * PK列表
 */
public class PkListView extends PkListViewBase {

    public PkListView(Context context) {
        super(context);
        // The presenter is attached right after the base constructor finishes.
        setPresenter(new TypedPhotoPresenter());
    }

    @Override
    protected ResourceCursorAdapter createAdapter() {
        AdapterPkArea adapter = new AdapterPkArea(getContext());
        return adapter;
    }

    @Override
    protected View getHeaderView() {
        // An empty placeholder header; because it is non-null, the base adds it above the rows.
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
