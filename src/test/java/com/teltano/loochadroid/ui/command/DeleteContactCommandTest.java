/*
 * Registers a recording ContactHandler with the UploadManager singleton, runs the delete-contact
 * command through the CommandDispatcher, and checks that the handler's remote sync receives the
 * contact whose id the intent carried.
 */
package com.teltano.loochadroid.ui.command;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Contact;
import com.teltano.loochadroid.upload.ContactHandler;
import com.teltano.loochadroid.upload.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The delete-contact menu command hands the contact of the intent's id to the contact handler. */
@RunWith(RobolectricTestRunner.class)
public class DeleteContactCommandTest {

    @Test
    public void submitsTheContactOfTheIntentsId() throws Exception {
        final BlockingQueue<String> ids = new LinkedBlockingQueue<String>();
        // syncRemote records each id it gets; saveLocal does nothing, so only the remote call is
        // observed.
        UploadManager.getInstance().registerHandler(new ContactHandler() {
            @Override
            public void syncRemote(Object o) {
                ids.add(String.valueOf(((Contact) o).getId()));
            }

            @Override
            public void saveLocal(Object o) {
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // The id travels as the string extra "contact_id" = "42".
        CommandDispatcher.getInstance(context).execute(R.string.menu_contact_delete, new Intent().putExtra("contact_id", "42"), context, null);
        // poll waits up to five seconds, so a handler run on another thread still counts; on
        // timeout it returns null and the assertion fails.
        assertEquals("42", ids.poll(5, TimeUnit.SECONDS));
    }
}
