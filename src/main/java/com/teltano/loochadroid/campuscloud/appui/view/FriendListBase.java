/*
 * Shows a friend list from a Cursor, grouped by pinyin initial, with a SelectionBar bound to the
 * list and its adapter for jumping to sections. Subclasses supply the presenter through
 * getFriendListPresenter, which initView calls last, and may override countHeaders and
 * hideSelectionItem. The presenter pushes rows with loadCursor. The adapter binds each row into an
 * ItemHolder, shows a letter header on the first row of each initial, and shows a single
 * placeholder row when the presenter reports empty. Section positions come from a binary search
 * over the rows and are cached until the cursor changes.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.LoadablePresenter;
import com.teltano.loochadroid.campuscloud.view.SelectionView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.OnlineTextView;
import com.teltano.loochadroid.ui.widget.SelectionBar;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;

/**
 * Each constructor calls initView, and through it getFriendListPresenter, before a subclass
 * constructor body or its field initializers have run, so an override cannot rely on subclass
 * fields.
 */
public abstract class FriendListBase<V extends SelectionView, P extends LoadablePresenter<V>> extends BaseLayout<P> implements SelectionView {
    public FriendListBase(Context context) {
        super(context);
        initView(context);
    }

    public FriendListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FriendListBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * initView also reads the flag, but only during construction, so a later call takes effect
     * through the direct update of selectionBar.
     */
    public void setShowSelectionBarSearchImg(boolean showFlag){
        this.showSearchIcon = showFlag;
        if(selectionBar != null){
            selectionBar.setSearchShow(showSearchIcon);
        }
    }

    private int headerCount;
    protected ListView listView;
    private SelectionBar selectionBar;
    private FriendCursorAdapter adapter;
    private boolean showSearchIcon = true;

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_friend_list, this);
        this.listView = (ListView) findViewById(R.id.id_list);
        this.selectionBar = (SelectionBar) findViewById(R.id.id_selection);
        this.selectionBar.setSearchShow(this.showSearchIcon);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);
        // countHeaders runs before setAdapter; the base version returns 0, and getHeaderCount only
        // reports the stored result.
        this.headerCount = countHeaders(listView);
        this.adapter = new FriendCursorAdapter(context, R.layout.layout_friend_list_item);
        this.listView.setAdapter(adapter);
        this.selectionBar.bindList(this.listView, adapter);
        // setAdapter has already run without a presenter, which is why getCount allows a null
        // presenter; newView, bindView and onClick call getPresenter() without a check.
        setPresenter(getFriendListPresenter());
    }

    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public P getPresenter() {
        return super.getPresenter();
    }

    public void setIncludeAdmin(boolean flag) {
        getPresenter().setEnabled(flag);
    }

    protected abstract P getFriendListPresenter();

    protected int countHeaders(ListView listView) {
        return 0;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void setSelectionBarVisibility(int visiblity) {
        this.selectionBar.setVisibility(visiblity);
    }

    /**
     * The flag is set before changeCursor so that rows rebound for the new cursor draw the
     * matching check icon; changeCursor also empties the section cache, and CursorAdapter closes
     * the old cursor.
     */
    @Override
    public void loadCursor(Cursor cursor, boolean checkable) {
        this.adapter.setCheckable(checkable);
        this.adapter.changeCursor(cursor);
    }

    @Override
    public void setSelection(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void clearSelection() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShow() {
        // Closes the current cursor and detaches it from the adapter. Later binding needs a
        // new cursor from loadCursor.
        super.onShow();
        Cursor cursor = adapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            adapter.changeCursor(null);
        }
    }

    public void setSearchWord(String key) {
        getPresenter().setKeyword(key);
    }

    /**
     * The base version hides the selection view on every bound data row; bindView calls it after
     * setting the rest of the row.
     */
    protected void hideSelectionItem(ItemHolder holder, FriendCache2 cache) {
        holder.selectionView.setVisibility(GONE);
    }

    public void reloadData() {
        getPresenter().reload();
    }

    /**
     * Binds friend rows and handles clicks on both the check view and the item view. It is built
     * with no cursor and no auto-requery. Of the SectionIndexer methods, only
     * getPositionForSection does work: getSections returns an empty array, and
     * getSectionForPosition returns 1 for any position.
     */
    protected class FriendCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener, SectionIndexer {
        /**
         * Chooses the checked or unchecked icon on the header check view; onClick sends its
         * negation to the presenter rather than flipping it.
         */
        private boolean checkable = false;
        /**
         * Maps a section key to its row, including -1 entries; the map belongs to the current
         * cursor and is cleared in changeCursor.
         */
        private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();

        public FriendCursorAdapter(Context context, int layout) {
            super(context, layout, null, false);
        }

        public void setCheckable(boolean checkable) {
            this.checkable = checkable;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            sectionPositions.clear();
            super.changeCursor(cursor);
        }

        /**
         * An empty result still yields one row when the presenter is null or empty, so the
         * placeholder header can be drawn. For example, 0 rows with isEmpty true gives 1, 0 rows
         * with isEmpty false gives 0, and 5 rows gives 5.
         */
        @Override
        public int getCount() {
            int count = super.getCount();

            // Keep one row so the empty header can be shown
            if ((getPresenter() == null || getPresenter().isEmpty()) && count == 0){
                count = 1;
            }

            return count;
        }

        /**
         * The extra placeholder row has no valid cursor row behind it, so CursorAdapter.getView
         * throws IllegalStateException; the fallback makes or reuses a view and binds it directly.
         * With a null cursor, position 0 goes to newView and then to bindView, which takes the
         * empty branch.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            try {
                view = super.getView(position, convertView, parent);
            } catch (Exception e) {
                Context context = getContext();
                Cursor cursor = getCursor();
                if (convertView == null) {
                    view = newView(context, cursor, parent);
                } else {
                    view = convertView;
                }
                // On an empty cursor this move fails, which does no harm because bindView checks
                // getCount before reading.
                if (cursor != null) {
                    cursor.moveToPosition(position);
                }
                bindView(view, context, cursor);
            }
            return view;
        }

        /**
         * A holder is built only for a freshly inflated view. Each one registers its avatar's
         * presenter as a sub-presenter of the list presenter, so every new row view adds one.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            ItemHolder holder = (ItemHolder) view.getTag();
            if (holder == null) {
                holder = new ItemHolder();
                holder.headView = view.findViewById(R.id.id_item_head);
                holder.pinyinView = (TextView) view.findViewById(R.id.id_pinyin);
                holder.checkView = (TextView) view.findViewById(R.id.id_check);
                holder.countView = (OnlineTextView) view.findViewById(R.id.id_count);
                holder.dividerView = view.findViewById(R.id.id_divider);
                holder.itemView = view.findViewById(R.id.id_list_item);
                holder.avatarView = UserAvatarView.findAvatar(view);
                holder.nameView = (TextView) view.findViewById(R.id.id_name);
                holder.emptyView = view.findViewById(R.id.id_empty);
                holder.selectionView = view.findViewById(R.id.id_selection);

                holder.countView.setMode(1);
                holder.checkView.setOnClickListener(this);
                holder.itemView.setOnClickListener(this);

                view.setTag(holder);

                getPresenter().addSubPresenter(holder.avatarView.getPresenter());
            }
            return view;
        }

        /**
         * Has two paths: a data row, or the placeholder when the cursor has no rows and the
         * presenter is empty. With no rows and a non-empty presenter, the view keeps whatever it
         * showed before.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ItemHolder holder = (ItemHolder) view.getTag();

            if (cursor != null && cursor.getCount() > 0) {

                FriendCache2 cache = new FriendCache2();
                cache.fromCursor(cursor);
                // The total count column is optional and reads as 0 when absent.
                int index = cursor.getColumnIndex("_total_count");
                int count = index != -1 ? cursor.getInt(index) : 0;

                int position = cursor.getPosition();
                String pinyin = getPinyinInitial(cursor);
                // Show the section header only on the first item of each initial
                if (pinyin != null && position != 0) {
                    // For example, with initials a, b, b: row 1 differs from row 0 and gets header
                    // B, while row 2 matches row 1, so its initial is cleared. The cursor is left
                    // one row back; everything after this reads cache, count and position, which
                    // were taken first.
                    if (cursor.moveToPrevious() && pinyin.equals(getPinyinInitial(cursor))) {
                        pinyin = null;
                    }
                }
                if (pinyin != null) {
                    holder.headView.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.GONE);
                    holder.pinyinView.setText(pinyin.toUpperCase());
                    // Only row 0 shows the check view and count; later headers hide the check and
                    // keep the count's space with INVISIBLE.
                    holder.checkView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    holder.checkView.setCompoundDrawablesWithIntrinsicBounds(checkable ? R.drawable.ic_friend_checked : R.drawable.ic_friend_unchecked, 0, 0, 0);

                    holder.countView.setIncludeAdmin(getPresenter().hasMore());
                    holder.countView.setTotalCount(count);
                    holder.countView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    holder.headView.setVisibility(View.GONE);
                    holder.countView.setText("");
                    holder.countView.setVisibility(View.INVISIBLE);
                    holder.dividerView.setVisibility(View.VISIBLE);
                }

                FriendCache contact = cache.toContact();
                contact.setVisible(true);
                holder.avatarView.setCacheUser(contact);
                String name = StringUtils.truncateBytes(contact.getDisplayName(), 16, "...", false);
                holder.nameView.setText(name);
                String ownerid = String.valueOf(cache.getFriendId());
                CampusHelper.applyVerifyName(holder.nameView,ownerid);
                holder.itemView.setVisibility(View.VISIBLE);
                // Stored so that onClick can read the row's data back from the clicked item view.
                holder.itemView.setTag(R.id.cache_element, cache);

                holder.emptyView.setVisibility(View.GONE);

                hideSelectionItem(holder, cache);
                // When isEmpty is false, this hides the header chosen above, so letter headers and
                // the row-0 count and check show only while isEmpty is true.
                if (!getPresenter().isEmpty()){
                    holder.headView.setVisibility(View.GONE);
                }
            } else if (getPresenter().isEmpty()) {
                holder.headView.setVisibility(View.VISIBLE);
                holder.countView.setIncludeAdmin(getPresenter().hasMore());
                holder.countView.setTotalCount(getPresenter().getCount());
                holder.countView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
                holder.itemView.setVisibility(View.GONE);
                holder.pinyinView.setText("");
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setCompoundDrawablesWithIntrinsicBounds(checkable ? R.drawable.ic_friend_checked : R.drawable.ic_friend_unchecked, 0, 0, 0);
                holder.emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the first character of the trimmed value, with "~" shown as "#"; a missing
         * column or a blank value gives null. For example, "  wang" gives "w" and "~x" gives "#".
         */
        private String getPinyinInitial(Cursor cursor) {
            int index = cursor.getColumnIndex("_pinyin");
            if (index != -1) {
                // A null "_pinyin" value gives no initial.
                String pinyin = cursor.getString(index);
                if (pinyin != null && (pinyin = pinyin.trim()).length() >= 1) {
                    String initial = pinyin.substring(0, 1);
                    return "~".equals(initial) ? "#" : initial;
                }
            }
            return null;
        }

        /**
         * A check click passes !checkable to setLoading and leaves checkable unchanged. An item
         * click forwards the stored row to addContact, and a row without a stored cache is
         * ignored.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.id_check) {
                getPresenter().setLoading(!checkable);
            } else if (view.getId() == R.id.id_list_item) {
                FriendCache2 cache = (FriendCache2) view.getTag(R.id.cache_element);
                if (cache != null) {
                    addContact(cache);
                }
            }
        }

        @Override
        public Object[] getSections() {
            return new String[0];
        }

        /**
         * sectionIndex is read as a character code. '#' first looks for "~" rows and caches the
         * result under "~". Otherwise, keys from sectionIndex up to 'Z' (90) are tried in order:
         * the first result of 0 or more is cached and returned, and a -1 result is cached for its
         * key. Returns -1 when there is no cursor or no key gives a position.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            if (getCursor() != null) {
                // '#' maps to entries whose pinyin starts with '~'
                if (sectionIndex == 35) {
                    int index = findSectionPosition("~");
                    if (index >= 0) {
                        sectionPositions.put("~", index);
                        return index;
                    }
                }
                for (int i = sectionIndex; i <= 90; i++) {
                    String key = "" + (char) i;
                    int index = findSectionPosition(key);
                    if (index >= 0) {
                        sectionPositions.put(key, index);
                        return index;
                    } else {
                        sectionPositions.put(key, -1);
                    }
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 1;
        }

        // Binary search over the sorted pinyin initials
        public int findSectionPosition(String key) {
            // Lower-bound binary search: returns the first row whose upper-cased initial is at or
            // after key, or getCount() when all initials come before it. For example, with
            // initials A, B, B, C and key "B": mid 2 is equal so e=2, mid 1 is equal so e=1, mid 0
            // is smaller so s=1 reaches e, and 1 is returned. Key "Z" on A, B returns 2. Cached
            // keys, including -1, return their stored value without searching.
            if (!sectionPositions.containsKey(key)) {
                int s = 0, e = getCount();
                int mid = (s + e) / 2;
                while (mid < e) {
                    // getItem returns null when the adapter has no valid cursor; the loop then
                    // steps mid down to 0 and returns -1.
                    Cursor cursor = (Cursor) getItem(mid);
                    if (cursor == null) {
                        if (mid == 0) {
                            return -1;
                        }
                        mid = mid - 1;
                        continue;
                    }
                    String pinyin = "";
                    // A row whose pinyin is missing or blank makes this lookup throw; it is then
                    // compared as "", which sorts before any non-empty key.
                    try {
                        pinyin = cursor.getString(cursor.getColumnIndex("_pinyin"))
                                .trim().substring(0, 1).toUpperCase();
                    } catch (Exception e1) {
                    }
                    int cmp = pinyin.compareTo(key);
                    if (cmp < 0) {
                        s = mid + 1;
                        if (s >= e) {
                            mid = e;
                            break;
                        }
                    } else if (cmp > 0) {
                        e = mid;
                    } else {
                        if (s == mid) {
                            break;
                        }
                        e = mid;
                    }
                    mid = (s + e) / 2;
                }
                return mid;
            } else {
                return sectionPositions.get(key);
            }
        }
    }

    /**
     * Holds the views of one row, looked up once in newView and kept as the row view's tag;
     * bindView changes their content and visibility per row.
     */
    public static class ItemHolder {
        public View headView;
        public TextView pinyinView;
        public TextView checkView;
        public OnlineTextView countView;
        public View dividerView;
        public View itemView;
        public UserAvatarView avatarView;
        public TextView nameView;
        public View emptyView;
        public View selectionView;
    }
}
