/*
 * Builds a search bar from XML attributes: a text box with a clear icon and a search/cancel
 * button, plus a grid of tag suggestions below it. The constructor reads the styleable attributes,
 * inflates one of two layouts and wires the children. After that, every edit passes through one
 * text watcher, which toggles the clear icon, relabels the button and notifies listeners. The
 * three listeners are held through soft references and checked on every use, so a listener with no
 * other reference may stop being called. With autoSearch on, each edit is sent as a query; with it
 * off, a query is sent only when the button is pressed.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class SearchEditText extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Gets the text as a query on each edit in auto mode, where it is trimmed, or on a button
     * press otherwise. onRetry is called instead when the button is pressed with auto mode on or
     * with a blank box.
     */
    public interface SearchListener {
        void onSearchTextChanged(String s);

        void onRetry();
    }

    /**
     * onTextChange fires after every edit. onTextEmpty follows it only when the untrimmed text is
     * empty, so a box holding only spaces gets just the first call.
     */
    public interface TextChangeListener {
        void onTextChange(View v);

        void onTextEmpty(View v);
    }

    public interface TagClickListener {
        void onTagClick(String tag);
    }

    /**
     * The view does not keep these listeners alive by itself, so every callback site checks both
     * the reference and what it still holds.
     */
    private SoftReference<SearchListener> searchListenerRef;
    private SoftReference<TagClickListener> tagListenerRef;
    private SoftReference<TextChangeListener> textChangeListenerRef;
    public GridView gridView;
    private EditText searchBox;
    private TextView fakeSearchBox;
    private ImageView clearIcon;
    private TextView searchButton;
    /**
     * Read from attribute index 1 with a default of false; it decides whether edits search at once
     * or wait for the button.
     */
    private boolean autoSearch;
    private InputMethodManager inputMethodManager;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text hides the clear icon.
            if (TextUtils.isEmpty(searchBox.getText().toString().trim())) {
                setDeleteIconVisibility(View.GONE);
            } else {
                setDeleteIconVisibility(View.VISIBLE);
            }
            // Auto mode forwards every edit as the trimmed query, including an edit that empties
            // the box.
            if (autoSearch && searchListenerRef != null && null != searchListenerRef.get()
                    ) {
                searchListenerRef.get().onSearchTextChanged(searchBox.getText().toString().trim());
            }
            // The button reads search only when a manual search is possible, that is with auto off
            // and non-blank text; otherwise it reads cancel. For example, auto on with "abc" in
            // the box still shows cancel.
            if (!autoSearch && !TextUtils.isEmpty(searchBox.getText().toString().trim())) {
                searchButton.setText(R.string.str_search);
            } else {
                searchButton.setText(R.string.cancel);
            }
            if (textChangeListenerRef != null && null != textChangeListenerRef.get()) {
                textChangeListenerRef.get().onTextChange(SearchEditText.this);
                // Uses the untrimmed text, unlike the checks above.
                if (TextUtils.isEmpty(searchBox.getText())) {
                    textChangeListenerRef.get().onTextEmpty(SearchEditText.this);
                }
            }
        }
    };

    private int backgroundResId;
    private int iconResId = R.drawable.ic_search_pane_icon;
    private Context context;

    private Handler handler;

    public SearchEditText(Context context, AttributeSet as) {
        super(context, as);
        applyAttributes(context, as);
    }

    /**
     * Reads the searchView attributes by raw index, so the indices must follow the order of the
     * styleable declaration. The TypedArray is recycled before any view work, so every value is
     * copied out first.
     */
    private void applyAttributes(Context context, AttributeSet as) {
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(as, R.styleable.searchView);
        if (null != ta) {
            String hint = ta.getString(0);
            autoSearch = ta.getBoolean(1, false);
            backgroundResId = ta.getResourceId(2, 0);
            // This local shadows the field until it is copied into it further down.
            int iconResId = ta.getResourceId(8, R.drawable.ic_search_pane_icon);
            boolean showButton = ta.getBoolean(10, true);
            int marginTop = ta.getDimensionPixelOffset(3, 0);
            int marginBottom = ta.getDimensionPixelOffset(4, 0);
            String style = ta.getString(5);
            int lineHeight = ta.getDimensionPixelOffset(7, 0);
            int hintColor = ta.getColor(6, 0xffffffff);
            float textSize = ta.getDimension(9, 14);
            ta.recycle();
            // Only the exact string small picks the compact layout; null or any other value uses
            // the regular one.
            boolean isSmall = TextUtils.equals(style, "small");
            if (isSmall) {
                LayoutInflater.from(context).inflate(R.layout.layout_search_label_small, this);
            } else {
                LayoutInflater.from(context).inflate(R.layout.layout_search_label, this);
            }
            LinearLayout line1 = (LinearLayout) findViewById(R.id.line1);
            if (backgroundResId != 0) {
                line1.setBackgroundResource(backgroundResId);
            }
            // A height of 0 means unset, so the layout's own height is kept.
            if (lineHeight != 0) {
                line1.getLayoutParams().height = lineHeight;
            }
            // The cast requires line1 to carry RelativeLayout parameters, as a direct child of
            // this layout does.
            LayoutParams lparam = (LayoutParams) line1.getLayoutParams();
            lparam.topMargin = marginTop;
            lparam.bottomMargin = marginBottom;
            searchBox = (EditText) findViewById(R.id.search_box_name);
            fakeSearchBox = (TextView) findViewById(R.id.search_box_name_fake);
            clearIcon = (ImageView) findViewById(R.id.search_box_clear);
            searchButton = (TextView) findViewById(R.id.search_box_button);
            clearIcon.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            gridView = (GridView) findViewById(R.id.id_search_text_grid);
            // The adapter is created only here, and setTags relies on it existing.
            TagAdapter adapter = new TagAdapter(getContext());
            tagAdapter = adapter;
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            gridView.setSelector(R.drawable.transparent);
            searchBox.addTextChangedListener(textWatcher);
            // The default size of 14 is taken as dip, a size from the attributes as pixels
            if (textSize == 14) {
                searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            } else {
                searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (!TextUtils.isEmpty(hint)) {
                searchBox.setHint(hint);
            }
            this.iconResId = iconResId;
            searchBox.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Created on the constructing thread; the length-limit watcher posts its toast through
            // it.
            handler = new Handler();
            if (!showButton) {
                searchButton.setVisibility(GONE);
            }
        }
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    public void setOnSearchListener(SearchListener listener) {
        searchListenerRef = new SoftReference<SearchListener>(listener);
    }

    public void setOnTagSearchListener(TagClickListener listener) {
        tagListenerRef = new SoftReference<TagClickListener>(listener);
    }

    public void setOnTextChangeListenerRef(TextChangeListener listener) {
        textChangeListenerRef = new SoftReference<TextChangeListener>(listener);
    }

    /**
     * Null becomes empty. The change runs through the text watcher, so in auto mode it also sends
     * a query.
     */
    public void setSearchText(String text) {
        searchBox.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Replaces every tag. Automatic notification is paused during the adds, so the grid refreshes
     * once, and notifyDataSetChanged turns it back on. A null list leaves the grid empty without
     * changing its visibility.
     */
    public void setTags(List<String> tags) {
        tagAdapter.clear();
        if (tags != null) {
            tagAdapter.setNotifyOnChange(false);
            for (String t : tags) {
                tagAdapter.add(t);
            }
            tagAdapter.notifyDataSetChanged();
            setTagsVisibility(VISIBLE);
        }
    }

    /**
     * Showing is refused while the adapter has no items, so this method never makes an empty grid
     * visible; any other visibility is applied directly.
     */
    public void setTagsVisibility(int visibility) {
        if (visibility == VISIBLE) {
            if (gridView.getAdapter().getCount() > 0)
                gridView.setVisibility(visibility);
        } else {
            gridView.setVisibility(visibility);
        }
    }

    /**
     * Adds a watcher that caps the text at maxLength characters, next to the main watcher; a
     * negative value adds nothing. Each call adds one more watcher.
     */
    public void setMaxInputLength(final int maxLength) {

        if (-1 < maxLength) {
            final EditText box = searchBox;
            box.addTextChangedListener(new TextWatcher() {
                private CharSequence previousText;

                @Override
                public void afterTextChanged(Editable editable) {
                    // Deletes the overflow and moves the cursor to the limit. For example,
                    // maxLength 5 and a 7-character text deletes characters 5 to 7. The setText
                    // call runs the watchers again.
                    if (previousText.length() > maxLength) {
                        editable.delete(maxLength, previousText.length());
                        box.setText(editable);
                        box.setSelection(maxLength);
                    } else if (previousText.length() == maxLength) {
                        handler.post(new Runnable() {
                            public void run() {
                                AppHelper.showToastWithType(context.getString(R.string.word_no_more), 0, 1);
                            }
                        });
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stores the text as given during the edit; afterTextChanged reads its length.
                    previousText = s;
                }
            });
        }
    }

    public void setInputType(int inputType) {
        searchBox.setInputType(inputType);
    }

    public void setDeleteIconVisibility(int visibility) {
        clearIcon.setVisibility(visibility);
    }

    public String getText() {
        return searchBox.getText().toString();
    }

    /**
     * Swaps the real box for a display-only one; both click listeners are removed when disabling
     * and restored when enabling.
     */
    public void setInnerViewClickable(boolean enable) {
        if (enable) {
            searchBox.setVisibility(View.VISIBLE);
            fakeSearchBox.setVisibility(View.GONE);
        } else {
            searchBox.setVisibility(View.GONE);
            fakeSearchBox.setVisibility(View.VISIBLE);
        }
        clearIcon.setOnClickListener(enable ? this : null);
        searchButton.setOnClickListener(enable ? this : null);
        searchButton.setClickable(enable);
    }

    /**
     * Shows each tag string in the grid item layout, reusing recycled views through a ViewHolder
     * stored as the view's tag.
     */
    class TagAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;

        public TagAdapter(Context context) {
            super(context, R.layout.layout_search_edit_grid_item);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder = null;
            if (v == null) {
                // Inflated without a parent, so the grid supplies the layout parameters.
                v = inflater.inflate(R.layout.layout_search_edit_grid_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) v.findViewById(R.id.id_search_text_grid_item);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.label.setText(getItem(pos));
            return v;
        }

        class ViewHolder {
            TextView label;
        }
    }

    private TagAdapter tagAdapter;

    @Override
    public void onClick(View v) {
        // One listener serves both the clear icon and the button, so the branch is chosen by view
        // id.
        int id = v.getId();
        if (id == R.id.search_box_clear) {
            // setText runs the text watcher first, so in auto mode the listener gets the empty
            // query from the watcher and then again from the call below.
            searchBox.setText("");
            if (searchListenerRef != null && null != searchListenerRef.get()
                    && autoSearch) {
                searchListenerRef.get().onSearchTextChanged(getText());
            }
        } else if (id == R.id.search_box_button) {
            // With no network the toast is shown, but the steps below still run.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                AppHelper.showToast(getContext().getString(R.string.network_error_try_later));
            }
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            if (searchListenerRef != null && null != searchListenerRef.get()) {
                // For example, auto off with "cat" sends "cat" as the query, while auto on or a
                // blank box calls onRetry instead.
                if (autoSearch || TextUtils.isEmpty(searchBox.getText().toString().trim())) {
                    searchListenerRef.get().onRetry();
                } else {
                    searchListenerRef.get().onSearchTextChanged(getText());
                }
            }
        }
    }

    /**
     * Opens the keyboard at once with SHOW_FORCED, unlike requestSearchFocus, which waits before
     * asking.
     */
    public void getFocus() {
        searchBox.setFocusable(true);
        searchBox.setFocusableInTouchMode(true);
        searchBox.requestFocus();
        inputMethodManager.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is read from the adapter by position and passed on only if the tag listener is
        // still held.
        String tag = (String) parent.getAdapter().getItem(position);
        if (tagListenerRef != null && null != tagListenerRef.get()) {
            tagListenerRef.get().onTagClick(tag);
        }
    }

    /**
     * Focuses the box now and asks for the keyboard after a delay of 998 ms, posted on the box
     * itself.
     */
    public void requestSearchFocus() {
        if (null != searchBox) {
            searchBox.setFocusable(true);
            searchBox.setFocusableInTouchMode(true);
            searchBox.requestFocus();
            searchBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) searchBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchBox, 0);
                }
            }, 998);
        }
    }

    /**
     * Text changes made through the returned box still run the text watcher.
     */
    public EditText getInputView() {
        return searchBox;
    }
}
