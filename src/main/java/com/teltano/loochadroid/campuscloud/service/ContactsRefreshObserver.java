/*
 * A static, synchronized refresh drives the work: the first call only registers the observer, and
 * each later call checks the flag that onChange sets. When the flag is set, it is cleared and the
 * stored contacts are reloaded on a new thread. Edits made before the first call are never seen.
 */
package com.teltano.loochadroid.campuscloud.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.provider.processor.AddressBookInviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

/**
 * Watches the phone's address book. A change marks the stored address book stale; the next
 * refresh (on a screen's resume) syncs the stored contacts with the phone's in the background.
 */
public class ContactsRefreshObserver extends ContentObserver {

    /**
     * Created once by refresh and never unregistered; it stays set even when registration failed,
     * so registration is not tried again.
     */
    private static ContactsRefreshObserver observer;

    /**
     * Written from the main thread in onChange and read and cleared under the class lock in
     * refresh.
     */
    private static boolean changed = false;

    private ContactsRefreshObserver() {
        // The main looper's Handler makes onChange run on the main thread.
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange) {
        changed = true;
    }

    /**
     * Registers the observer on the first call; later calls sync the address book if the phone's
     * contacts changed since the last sync.
     */
    public static synchronized void refresh() {
        final Context context = BaseApplication.getInstance();
        if (context == null) {
            return;
        }
        if (observer == null) {
            observer = new ContactsRefreshObserver();
            try {
                context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
            } catch (SecurityException e) {
                // Typically thrown when the contacts permission is missing; the observer is still
                // kept and no sync ever runs.
                e.printStackTrace();
            }
            // The first call only registers, so it syncs nothing even if the contacts are already
            // out of date.
            return;
        }
        if (!changed) {
            return;
        }
        // Cleared before the thread starts, so a change that arrives during the sync sets the flag
        // again and is caught by the next refresh.
        changed = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessorRegistry.getProcessor(AddressBookInviteProcessor.class).getAddressBookContacts(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "contacts-refresh").start();
    }
}
