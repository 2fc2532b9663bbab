/*
 * A friend list view for picking contacts, backed by a FriendSelectPresenter that holds the
 * pending picks. selectionMode decides how a tap changes them: mode 1 keeps at most one pick, mode
 * 2 toggles each pick, and mode 0 ignores taps. Row drawing asks the same presenter whether a
 * friend is already a member, pending, or neither, and sets the check mark from that. Contact and
 * keyword callbacks from the presenter are passed to an optional listener, and a null listener
 * simply drops them.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.FriendListBase;
import com.teltano.loochadroid.campuscloud.presenter2.FriendSelectPresenter;
import com.teltano.loochadroid.campuscloud.presenter.MemberListPresenter;
import com.teltano.loochadroid.campuscloud.view.ContactSelectView;

import java.util.List;

public class FriendsSelectListView extends FriendListBase<ContactSelectView,MemberListPresenter<ContactSelectView>> implements  ContactSelectView {
    private ContactSelectView.ContactSelectListener selectionListener;
    // 0: none, 1: single, 2: multi
    private int selectionMode = 2;

	public FriendsSelectListView(Context context) {
		super(context);
	}

	public FriendsSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendsSelectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setOnSampleSelectedListener(ContactSelectView.ContactSelectListener selectListener) {
		this.selectionListener = selectListener;
	}

    @Override
    protected MemberListPresenter<ContactSelectView> getFriendListPresenter() {
        // A new presenter is built on each call, so it holds no pending picks from elsewhere.
        return new FriendSelectPresenter();
    }

    @Override
	public void setSelectionMode(int mode) {
		this.selectionMode = mode;
	}

    public int getSelectionType(){
        return this.selectionMode;
    }
	@Override
	public void addContact(FriendCache2 friendCache2) {
		// Single mode clears before adding, so a second tap on another friend replaces the first
		// pick.
		if(getSelectionType() == 1){
            getPresenter().clear();
			getPresenter().addItem(friendCache2);
		}else if(getSelectionType() == 2){
            // Pending picks are keyed by the friend id as a string, so the check and removal must
            // use the same string form.
            String id = String.valueOf(friendCache2.getFriendId());
            if(getPresenter().isPending(id)){
                getPresenter().removeItem(id);
            }else{
                getPresenter().addItem(friendCache2);
            }
		}
	}

	public boolean isSingleSelection() {
		return this.selectionMode == 1;
	}

	@Override
	protected void hideSelectionItem(ItemHolder itemHolder, FriendCache2 friendCache) {
		super.hideSelectionItem(itemHolder,friendCache);
		// With no selection mode, the row keeps whatever the base class set up, and no check box
		// is shown.
		if(getSelectionType() == 0){
			return;
		}
        // Rows with dimissionHideContact are disabled and their selection view is never made
        // visible.
        if(friendCache.toContact().dimissionHideContact){
            itemHolder.itemView.setEnabled(false);
        }else{
            itemHolder.selectionView.setVisibility(VISIBLE);
            String id = String.valueOf(friendCache.getFriendId());
            // A friend the presenter already contains is shown as unusable and cannot be tapped.
            // Any other friend is tappable and shows checked or normal, depending on whether it is
            // pending.
            if(getPresenter().contains(id)){
                itemHolder.itemView.setEnabled(false);
                itemHolder.selectionView.setBackgroundResource(R.drawable.bg_check_buzzing_unuse);
            }else{
                itemHolder.itemView.setEnabled(true);
                itemHolder.selectionView.setBackgroundResource(getPresenter().isPending(id) ? R.drawable.bg_check_buzzing_checked : R.drawable.bg_check_buzzing_normal );
            }
        }
	}

	@Override
	public void setContacts(final List<FriendCache2> contactController2ses) {
		if (selectionListener != null)
			selectionListener.onContactsSelected(contactController2ses);
	}

    @Override
    public void removeContact(FriendCache2 friendCache2) {
        // A removal is reported through onContactSelected, so the listener handles removals in
        // that method.
        if (selectionListener != null)
			selectionListener.onContactSelected(friendCache2);
    }

    @Override
	public void setKeyword(String keyword) {
		if (selectionListener != null)
			selectionListener.onKeywordChanged(keyword);
	}

    public void removeSelection(String id) {
        getPresenter().removeItem(id);
    }

    /**
     * Returns the presenter's names, whereas getSelectedList returns its ids.
     */
    public List<String> getExistenceList() {
        return getPresenter().getNames();
    }

    public List<String> getSelectedList() {
        return getPresenter().getIds();
    }
}
