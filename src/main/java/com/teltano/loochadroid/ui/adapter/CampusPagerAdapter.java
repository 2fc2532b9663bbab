/*
 * Abstract PagerAdapter base that keeps the given context, an empty SparseArray of
 * AbstractAsyncControl keyed by int, and a page index starting at 0; subclasses supply all paging
 * methods.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;

import com.teltano.loochadroid.ui.controls.AbstractAsyncControl;

public abstract class CampusPagerAdapter extends PagerAdapter {
    private Context context;
    private SparseArray<AbstractAsyncControl> controls;
    private int pageIndex = 0;
    public CampusPagerAdapter(Context support_actionbar) {
    	this.context = support_actionbar;
    	controls = new SparseArray<AbstractAsyncControl>();
    }


}
