/*
 * Loads the address book list through a one-shot ContactsLoader. In the background the loader
 * syncs the phone's contacts, reports their numbers to the server and returns a cursor over the
 * stored contacts. deliverContacts hands that cursor to the view and then destroys the loader.
 * addContact and showContacts work outside the loader: the first sends an invitation SMS and
 * uploads the number on its own thread, the second starts at most one friend request task of each
 * kind at a time.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ContactPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorLoadView2;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.AddressBookInviteProcessor;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.controls.tasks.CloseFriendRequestTask;
import com.teltano.loochadroid.ui.controls.tasks.FriendRequestTask;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.presenter.LoaderPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presenter of the address book friends screen (ActNewFriends): it stores the phone's contacts,
 * asks the server which of them joined, and lists them; a contact who has not joined is invited by
 * SMS, one who joined gets a friend request.
 */
public class ContactsPresenter extends LoaderPresenter<CursorLoadView2> implements ContactPresenter<CursorLoadView2> {

    /**
     * The last started task of each kind is kept so a new request is refused while the previous
     * one is unfinished; both are null until first use.
     */
    private CloseFriendRequestTask closeFriendRequest;
    private FriendRequestTask friendRequest;

    @Override
    public void load() {
        // No arguments are needed; the loader reads everything from the device and the provider.
        restartLoader(R.id.id_query, null, new ContactsLoader(getContext(), this));
    }

    void deliverContacts(Loader<Cursor> loader, Cursor cursor) {
        // The view gets the cursor first; the loader is then destroyed, so the next load call
        // starts a fresh one.
        getView().loadCursor(cursor);
        destroyLoader(loader.getId());
    }

    @Override
    public void addContact(final AddressBookContact contact) {
        // A contact who has not joined yet is invited by SMS, and the number is recorded on the
        // server as invited.
        CampusHelper.sendSms(getContext(), contact.tel, LoochaSettings.getInviteSmsContent());
        // The upload runs on its own thread, and its result is not checked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element list, so only this contact's number is reported as invited.
                ContactInviteProcessor.getInstance().uploadMobiles(Collections.singletonList(contact.tel));
            }
        }).start();
    }

    @Override
    public void showContacts(String format, ArrayList<Object> objects, boolean isLoop) {
        // The add-friend dialog's message and voice items go out as a close friend request or a
        // friend request; a request of the same kind still running is not started again.
        if (isLoop) {
            // A task counts as still sending while its status is anything but FINISHED, which
            // includes one not yet run.
            if (closeFriendRequest != null && closeFriendRequest.getStatus() != BaseAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT);
            } else {
                closeFriendRequest = new CloseFriendRequestTask(format, objects);
                closeFriendRequest.executeCloseFriendRequest(new String[]{LoochaSettings.getLoginUserId()});
            }
        } else {
            if (friendRequest != null && friendRequest.getStatus() != BaseAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.friend_request_sending, Toast.LENGTH_SHORT);
            } else {
                friendRequest = new FriendRequestTask(LoochaSettings.getLoginUserId(), 0, format, objects);
                friendRequest.executeFriendRequest();
            }
        }
    }

    private static class ContactsLoader extends AsyncPresenterLoader {

        public ContactsLoader(Context context, ContactsPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            AddressBookInviteProcessor addressBook = ProcessorRegistry.getProcessor(AddressBookInviteProcessor.class);
            // Stores the phone's new contacts (and drops the removed ones), then sends their
            // numbers so the server marks who joined and who is a friend already.
            List<AddressBookContact> newContacts = addressBook.getAddressBookContacts(getContext());
            Invite invite = new Invite();
            invite.mobiles = new ArrayList<String>();
            // A null contact list still sends an invite, with an empty mobiles list.
            if (newContacts != null) {
                for (AddressBookContact contact : newContacts) {
                    invite.mobiles.add(contact.tel);
                }
            }
            // A failed upload is only logged; the query below still runs, so the stored contacts
            // show even without the server's marks.
            try {
                addressBook.sendInvite(invite);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every stored contact row is returned, ordered by its _status column.
            return getContext().getContentResolver().query(ExtendedContentUris.addressBookContactUri, null, null, null, "_status");
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // If the presenter is gone when the load ends, the cursor is not delivered.
            if (getPresenter() != null) {
                ((ContactsPresenter) getPresenter()).deliverContacts(loader, (Cursor) data);
            }
        }
    }
}
