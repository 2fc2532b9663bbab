/*
 * Search panel with its own layout that dispatches a search on every text edit, not only on a
 * button press.
 */
package com.teltano.loochadroid.ui.controls.panel;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;

public class AutoSearchPanel extends SearchPanel{

    public AutoSearchPanel(Context context) {
        super(context);
    }

    public AutoSearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        // Called from the superclass constructor, so it must not rely on subclass fields.
        return R.layout.layout_loocha_auto_search;
    }

    @Override
    protected void onSearchTextChanged(){
        // The keyboard stays open here, unlike button searches.
        dispatchSearch(searchEditText.getText().toString());
    }
}
