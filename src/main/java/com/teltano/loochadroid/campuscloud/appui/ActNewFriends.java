/*
 * Shows the user's address-book contacts as a list, filled from a cursor that the presenter
 * delivers through loadCursor. onRetry decides whether to load at once or to ask for permission
 * first. Each row keeps its AddressBookContact on its add button. The activity reads that contact
 * back in onClick, then either asks the presenter to add it or opens a voice add-friend dialog.
 * When that dialog is dismissed, its message and voice items go to the presenter's showContacts,
 * with a final flag that depends on the dialog result.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.ContactPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ContactsPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorLoadView2;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.mvp.presenter.BasePresenter;

public class ActNewFriends extends SlidingContentActivity<ContactPresenter<CursorLoadView2>> implements DialogInterface.OnDismissListener, View.OnClickListener, CursorLoadView2{

    /**
     * Starts with no cursor; rows appear only after loadCursor swaps one in.
     */
    private FriendSearchAdapter adapter;
    /**
     * Created lazily by getAddFriendDialog and then reused, so onDismiss can recognise it by
     * identity.
     */
    private AddFriendWithVoiceDialog addFriendDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_address_book_list);
        setTitleResId(R.string.new_friends);
        // The presenter must exist before the adapter is built, because the adapter keeps it and
        // registers every row's avatar presenter with it.
        setPresenter(new ContactsPresenter());
        ListView listView = (ListView) this.findViewById(R.id.content);
        adapter = new FriendSearchAdapter(this, this,getPresenter());
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        onRetry();
    }

    /**
     * Loads at once when ContactInviteProcessor reports the contacts as uploaded, or when the
     * "isLoadContact" preference is false. That preference defaults to true when absent, so on a
     * first run a confirmation dialog is shown instead.
     */
    public void onRetry() {
        if(ContactInviteProcessor.getInstance().isContactUploaded()){
            getPresenter().load();
        }else{
            // Both values are final so the anonymous positive-button listener can reach the
            // editor.
            final SharedPreferences preferencesSetting = getSharedPreferences("loocha_preference.xml", MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferencesSetting.edit();
            boolean isLoad = preferencesSetting.getBoolean("isLoadContact",true);
            if(!isLoad){
                getPresenter().load();
            }else{
                // Ask once before reading the address book
                new CustomDialog.Builder(ActNewFriends.this).setTitle(R.string.alert_title)
                        .setMessage(R.string.read_contact_info).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the screen without loading and leaves the flag true,
                        // so the next visit asks again.
                        ActNewFriends.this.finish();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().load();
                        // The flag is cleared only after the user confirms; commit writes it
                        // synchronously.
                        editor.putBoolean("isLoadContact",false);
                        editor.commit();
                    }
                }).create().show();
            }
        }
    }

    /**
     * Built once per inflated row in newView and kept as the row view's tag, so bindView and the
     * row click can find the child views without searching again.
     */
    public static class FriendViewHolder {
        UserAvatarView avatar;
        TextView nameView;
        Button addButton;
        View divider;
    }

    @Override
    public void loadCursor(Cursor cursor) {
        // CursorAdapter.changeCursor also closes the previous cursor, so the presenter must not
        // keep using a cursor it has already handed over.
        adapter.changeCursor(cursor);
    }

    /**
     * Static, so it reaches the activity only through the listener and presenter passed in.
     */
    private static class FriendSearchAdapter extends ResourceCursorAdapter implements View.OnClickListener {
        private int avatarSize;
        private Context context;
        private BasePresenter presenter;
        private View.OnClickListener addClickListener;


        public FriendSearchAdapter(Context context, View.OnClickListener addClickListener, BasePresenter presenter) {
            super(context, R.layout.layout_search_friend_item, null);
            this.context = context;
            this.addClickListener = addClickListener;
            avatarSize = StringUtils.dipToPixels(this.context, 6);
            this.presenter = presenter;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // A freshly inflated view has no tag, so the holder and the per-row setup below run
            // once for each new view.
            View view = super.newView(context, cursor, parent);
            FriendViewHolder holder = (FriendViewHolder) view.getTag();
            if (holder == null) {
                holder = new FriendViewHolder();
                holder.avatar = UserAvatarView.findAvatar(view);
                holder.nameView = (TextView) view.findViewById(R.id.id_name);
                holder.addButton = (Button) view.findViewById(R.id.id_add);
                holder.divider = view.findViewById(R.id.id_divider);
                // Add-button taps go to the activity's onClick, not to this adapter.
                holder.addButton.setOnClickListener(addClickListener);
                view.setTag(holder);
               // Each new row registers its avatar's presenter as a sub-presenter of the screen's
               // presenter.
               presenter.addSubPresenter(holder.avatar.getPresenter());
            }
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            FriendViewHolder holder = (FriendViewHolder) view.getTag();
            AddressBookContact contact = AddressBookContact.fromCursor(cursor);
            // Both branches are needed because recycled rows keep their old divider visibility;
            // only the last row hides it.
            if(cursor.isLast()){
                holder.divider.setVisibility(View.INVISIBLE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Only status "1" or "2" gives the avatar a FriendCache built from contact id, name
            // and avatar, and makes it clickable. Any other status, including null, clears it.
            if(TextUtils.equals(contact.status,"2") || TextUtils.equals(contact.status,"1")){
                FriendCache friendCache = new FriendCache(contact.contactId,contact.name,contact.avatar);
                holder.avatar.setCacheUser(friendCache);
                holder.avatar.setClickable(true);
            }else{
                holder.avatar.setCacheUser(null);
                holder.avatar.setClickable(false);
            }
            if(!StringUtils.isBlank(contact.name)){
                holder.nameView.setText(contact.name);
            }
            // Stores the contact under id_friend so the activity's onClick can read it back from
            // the tapped button.
            holder.addButton.setTag(R.id.id_friend, contact);
        }

        @Override
        public void onClick(View v) {
            // A tap on the row is forwarded to the avatar, so tapping the row acts like tapping
            // the avatar.
            FriendViewHolder holder = (FriendViewHolder) v.getTag();
            if (holder != null) {
                holder.avatar.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_add){
            // The network is checked first; when offline, a toast is shown and nothing is sent.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastHelper.showToast(this,getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                return;
            }
            AddressBookContact addressBookContact = (AddressBookContact) v.getTag(R.id.id_friend);
            // Status "0" goes to presenter.addContact. Status "2" opens the voice dialog with a
            // MediaResource built from the contact's id, name and avatar. Status "1" and any other
            // value do nothing.
            if(TextUtils.equals(addressBookContact.status,"0")){
                getPresenter().addContact(addressBookContact);
            }else if(TextUtils.equals(addressBookContact.status,"2")){
                MediaResource mediaResource = new MediaResource(addressBookContact.getId(), addressBookContact.name, addressBookContact.avatar);
				getAddFriendDialog().showWithFriend(mediaResource);
            }else if(TextUtils.equals(addressBookContact.status,"1")){

            }
        }
    }

	/**
	 * create() runs once, before the dismiss listener is attached.
	 */
	private AddFriendWithVoiceDialog getAddFriendDialog() {
		if (null == addFriendDialog){
			addFriendDialog = new AddFriendWithVoiceDialog(this);
			addFriendDialog.create();
            addFriendDialog.setOnDismissListener(this);
        }
		return addFriendDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog == addFriendDialog) {
			// Results 1 and 3 both forward the dialog's message and voice items; they differ only
			// in the final flag (false for 1, true for 3). Any other result is ignored.
			switch (addFriendDialog.getResult()) {
				case 1: {
					getPresenter().showContacts(addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), false);
				}
				break;
				case 3: {
					getPresenter().showContacts(addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), true);
				}
				break;
				default:
					break;
			}
		}
	}

}
