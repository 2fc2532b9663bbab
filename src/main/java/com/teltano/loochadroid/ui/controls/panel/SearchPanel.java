/*
 * Search bar that inflates a layout, wires a clear button, a search button and a text field, and
 * hands queries to one listener. Both constructors call initViews, which inflates getLayout(), so
 * subclasses can swap the layout; that layout needs views with ids iv_clear, iv_search and
 * et_search. Button searches hide the keyboard and then dispatch. Text edits call the
 * onSearchTextChanged hook and toggle the clear button. With no listener set, dispatched searches
 * are dropped.
 */
package com.teltano.loochadroid.ui.controls.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.StringUtils;

public class SearchPanel extends LinearLayout{

    protected EditText searchEditText;
    private View searchButton;
    private View clearButton;
    private TextWatcher textWatcher;
    /**
     * Only one receiver is kept; setting another replaces it, and null silences dispatch.
     */
    private SearchPanelListener listener;
    /**
     * Looked up on the first keyboard hide, then reused.
     */
    private InputMethodManager inputMethodManager;

    public SearchPanel(Context context) {
        super(context);
        initViews();
    }

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected int getLayout() {
        return R.layout.layout_loocha_search;
    }
    protected void initViews() {
        // Attaching the inflated views to this panel lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
        clearButton = findViewById(R.id.iv_clear);
        // Starts hidden because the field starts empty; afterTextChanged then keeps it in sync.
        clearButton.setVisibility(INVISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });

        searchButton = findViewById(R.id.iv_search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchEditText.getText().toString();
                performSearch(text);
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
               // Runs before afterTextChanged, so the clear button has not yet been updated when
               // the hook fires.
               onSearchTextChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only for non-blank text.
                if (!StringUtils.isBlank(editable.toString())) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(INVISIBLE);
                }
                searchEditText.requestFocus();
            }
        };

        // The watcher reads this field only after text changes, which happens after this
        // assignment.
        searchEditText = ((EditText)this.findViewById(R.id.et_search));
        searchEditText.addTextChangedListener(textWatcher);
    }

    protected void performSearch(String text) {
        hideKeyboard();
        dispatchSearch(text);
    }

    private void clearSearchText() {
        // Setting empty text fires the watcher, which hides the clear button and, in
        // AutoSearchPanel, dispatches an empty search.
        searchEditText.setText("");
        hideKeyboard();
    }

    private void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // A flags value of 0 puts no condition on the hide request.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    protected void dispatchSearch(String text){
        if(listener != null)listener.onSearch(text);
    }

    public void setSearchHint(String hint){
        if(searchEditText != null)searchEditText.setHint(hint);
    }

    public void setSearchHint(int hint){
        // Takes a string resource id rather than literal text.
        if(searchEditText != null)searchEditText.setHint(hint);
    }


    // Called on every text change; subclasses may search as the user types.
    protected void onSearchTextChanged(){

    }

    public void setSearchPanelListener(SearchPanelListener listener){
        this.listener = listener;
    }
}
