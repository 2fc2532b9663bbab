/*
 * An abstract contact picker activity in which a search field filters a friend-selection view
 * inflated from a stub, and the picked friends appear as avatars in a horizontal strip. Subclasses
 * supply the layout, the view ids, the stub's item layout and the presenter. onCreate sets the
 * body layout before onScrollEnd looks up views, so every id must exist in that layout. Selection
 * callbacks from the friends view update the inner adapter, and refreshSelection then redraws the
 * strip, the search icon and the count. Backspace on an empty field first fades the last avatar
 * and, on the next press, asks the friends view to deselect it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.liu.hz.view.AbsHorizontalListView;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.BaseListPresenter;
import com.teltano.loochadroid.campuscloud.view.ContactSearchView;
import com.teltano.loochadroid.campuscloud.ui.control.FriendsSelectListView;
import com.teltano.loochadroid.ui.view.AutoWidthHorizontalListView;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchSelectBase<V extends ContactSearchView, P extends BaseListPresenter<V>, F extends FriendsSelectListView> extends SlidingContentActivity<P> implements ContactSearchView {
    private EditText searchInput;
    private AutoWidthHorizontalListView selectedList;
    private SelectedUsersAdapter adapter;
    /**
     * Length of the field's text just before the latest edit, recorded by beforeTextChanged. onKey
     * uses it to tell the backspace that erased the last character apart from a backspace pressed
     * on an already empty field.
     */
    private int lastLength = 0;
    private F friendsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(getLayoutId());
        setPresenter(createPresenter());
        // Must run after setBodyLayout, because it looks up views by id, and after setPresenter,
        // because it registers the friends view's presenter as a sub-presenter of the one created
        // here.
        onScrollEnd();
    }

    protected abstract int getLayoutId();

    protected abstract int getSearchContentId();

    protected abstract int getImageListId();

    protected abstract int getItemLayoutId();

    protected abstract P createPresenter();

    protected void onScrollEnd() {
        searchInput = (EditText) findViewById(getSearchContentId());
        // The activity itself is the key listener and text watcher, which is why onKey and the
        // TextWatcher methods below are overridden.
        searchInput.setOnKeyListener(this);
        searchInput.addTextChangedListener(this);
        selectedList = (com.teltano.loochadroid.ui.view.AutoWidthHorizontalListView) findViewById(getImageListId());
        adapter = new SelectedUsersAdapter(this);
        selectedList.setAdapter(adapter);
        int layoutId = getItemLayoutId();
        ViewStub stub = (ViewStub) findViewById(R.id.id_view_stub);
        stub.setLayoutResource(layoutId);
        // The stub with id_view_stub is replaced by the subclass's item layout, whose root must be
        // of type F for this cast to hold.
        friendsView = (F) stub.inflate();
        configureFriendsView(friendsView);
        // Links the inflated view's presenter to this activity's presenter so that both are driven
        // together.
        getPresenter().addSubPresenter(friendsView.getPresenter());
    }

    /**
     * Subclasses may override this to change the defaults. The activity becomes the view's
     * selection listener, so picks arrive at onContactSelected, onContactsSelected and
     * onKeywordChanged.
     */
    protected void configureFriendsView(F friendsView) {
        friendsView.setShowSelectionBarSearchImg(false);
        friendsView.setOnSampleSelectedListener(this);
        friendsView.setIncludeAdmin(false);
    }

    protected F getFriendsView() {
        return friendsView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Trace with the field holding one letter. The first DEL erases it, and since
            // lastLength was 1 the press only resets lastLength and leaves delete mode. The next
            // DEL toggles delete mode on and fades the last avatar. A third DEL toggles it off and
            // deselects that friend.
            if (keyCode == KeyEvent.KEYCODE_DEL && searchInput.getText().length() == 0) {
                if (lastLength != 0) {
                    this.lastLength = 0;
                    adapter.exitDeleteMode();
                } else if (adapter.getCount() > 0) {
                    adapter.toggleDeleteMode();
                }
            }
        }
        // Returning false lets the EditText go on to handle the key itself.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.lastLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // When typing into an empty field, the strip leaves delete mode and is redrawn so that no
        // avatar stays marked.
        if (this.lastLength == 0 && s.length() > 0) {
            adapter.exitDeleteMode();
            adapter.notifyDataSetChanged();
        }
        // Every edit, including a clear, is passed to the friends view as the current search word.
        friendsView.setSearchWord(s.toString());
    }

    @Override
    public void onContactsSelected(List<FriendCache2> users) {
        adapter.exitDeleteMode();
        adapter.addAll(users);
        refreshSelection();
    }

    @Override
    public void onContactSelected(FriendCache2 user) {
        adapter.exitDeleteMode();
        adapter.addUser(user);
        refreshSelection();
    }

    @Override
    public void onKeywordChanged(String search) {
        adapter.exitDeleteMode();
        // The string received here is parsed as a friend id, and the avatar with that id is
        // removed from the strip.
        adapter.removeUserById(search);
        refreshSelection();
    }

    public void refreshSelection() {
        adapter.notifyDataSetChanged();
        updateSearchIcon();
        int size = adapter.getCount();
        // Scrolls so that the newest avatar, which is at the end of the list, is visible.
        selectedList.setSelection(size - 1);
        // Rewrites the title menu item id_count with the number of selected friends.
        setViewText(R.id.id_count, getString(R.string.commit_count, size));
    }

    public void updateSearchIcon() {
        if (adapter.getCount() == 0) {
            // The magnifier drawable is shown only while no avatars fill the strip next to the
            // input.
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_room_search, 0, 0, 0);
            searchInput.setCompoundDrawablePadding(StringUtils.dipToPixels(this, 3));
        } else {
            searchInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            searchInput.setCompoundDrawablePadding(0);
        }
    }

    public void clearSearch() {
        // Clearing the text also fires the text watchers, which pass an empty search word on to
        // the friends view.
        searchInput.setText("");
        this.lastLength = 0;
        adapter.exitDeleteMode();
        friendsView.setSearchWord("");
    }

    @Override
    public List<FriendCache2> getSelectedContacts() {
        // Returns the adapter's own list rather than a copy, so later selections change what
        // callers hold.
        return adapter.users;
    }

    @Override
    public ArrayList<String> getSearchHistory() {
        // Builds a list of id strings: the friends view's existence list, if it has one, followed
        // by the id of every selected friend.
        ArrayList<String> list = new ArrayList<String>();
        if (friendsView.getExistenceList() != null) {
            list.addAll(friendsView.getExistenceList());
        }
        for (FriendCache2 user : getSelectedContacts()) {
            list.add(String.valueOf(user.getFriendId()));
        }
        return list;
    }

    /**
     * Holds the selected friends in order of selection, with the newest last. deleteMode marks
     * that last entry as the next one a backspace will remove.
     */
    class SelectedUsersAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private List<FriendCache2> users;
        private boolean deleteMode = false;

        public SelectedUsersAdapter(Context context) {
            this.context = context;
            this.users = new ArrayList<FriendCache2>();
        }

        public void toggleDeleteMode() {
            this.deleteMode = !this.deleteMode;
            // Leaving delete mode through a second backspace deselects the last friend. onKey
            // calls this only when the adapter is not empty, so getCount() - 1 is a valid index.
            if (!deleteMode) {
                FriendCache2 user = getUser(getCount() - 1);
                friendsView.removeSelection(String.valueOf(user.getFriendId()));
            } else {
                notifyDataSetChanged();
            }
        }

        public void exitDeleteMode() {
            this.deleteMode = false;
        }

        public void addAll(List<FriendCache2> users) {
            // Unlike addUser, this neither checks for duplicates nor clears the search.
            this.users.addAll(users);
        }

        public void addUser(FriendCache2 user) {
            // Duplicates are detected with FriendCache2.equals, and the search text is cleared
            // only when a new friend is actually added.
            if (!users.contains(user)) {
                users.add(user);
                clearSearch();
            }
        }

        public void removeUserById(String userId) {
            if (!users.isEmpty()) {
                // The loop walks a copy so that removing from users cannot disturb the iteration.
                // It removes the first friend whose id matches and then stops.
                ArrayList<FriendCache2> tempUsers = new ArrayList<FriendCache2>(users);
                for (FriendCache2 temp : tempUsers) {
                    if (ValueParser.parseInt(userId) == temp.getFriendId()) {
                        users.remove(temp);
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return users.size();
        }

        public FriendCache2 getUser(int index) {
            return users.get(index);
        }

        @Override
        public Object getItem(int i) {
            return getUser(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            UserAvatarView child;
            if (view == null) {
                child = new UserAvatarView(context);
                // Each avatar is a 40 by 40 dp square, and the adapter itself handles taps on
                // every avatar.
                AbsHorizontalListView.LayoutParams lp = new AbsHorizontalListView.LayoutParams(StringUtils.dipToPixels(context, 40), StringUtils.dipToPixels(context, 40));
                child.setLayoutParams(lp);
                child.setGravity(15);
                child.setOnClickListener(this);
                view = child;
            } else {
                child = (UserAvatarView) view;
            }
            FriendCache2 user = getUser(i);
            child.setCacheUser(user.toContact());
            // In delete mode, only the last avatar is faded to half opacity. setFillAfter keeps it
            // faded after the 100 ms animation ends.
            if (deleteMode && i == getCount() - 1) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
                alphaAnimation.setDuration(100);
                alphaAnimation.setFillAfter(true);
                child.startAnimation(alphaAnimation);
            }
            // The tag carries the bound friend, so onClick knows whom to deselect even when the
            // view is recycled.
            view.setTag(user);
            return view;
        }

        @Override
        public void onClick(View view) {
            FriendCache2 user = (FriendCache2) view.getTag();
            friendsView.removeSelection(String.valueOf(user.getFriendId()));
        }
    }

    /**
     * Shows the text on the title menu's item with this id.
     */
    protected void setViewText(int id, String text) {
        // The item is removed before it is added again, so the new text replaces the old entry
        // instead of adding a second one.
        removePopupItem(id);
        addPopupItem(id, text);
    }
}
