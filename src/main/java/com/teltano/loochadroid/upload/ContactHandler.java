/*
 * Deletes contacts in two steps. saveLocal removes the contact from the local database, and
 * syncRemote posts a ContactDelete request with the logged-in user id and the contact id.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.Contact;
import com.teltano.loochadroid.provider.processor.ContactProcessor;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;

public class ContactHandler extends BatchHandler {
    @Override
    public void syncRemote(Object o) throws Exception {
        syncContact((Contact) o);
    }

    @Override
    public void saveLocal(Object o) throws Exception {
        saveContact((Contact) o);
    }

    public void saveContact(Contact contact) throws Exception {
        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContactProcessor.getInstance().deleteContact(contact, writableDatabase);
    }

    public void syncContact(Contact contact) throws Exception {
        String id = contact.getId();
        String userId = LoochaSettings.getLoginUserId();
        // With a blank contact id or no logged-in user, the method returns quietly and sends
        // nothing.
        if (StringUtils.isBlank(id)
                || StringUtils.isBlank(userId)) {
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("user_id", userId);
        paramsMap.put("contact_id", id);
        ContactProcessor.getInstance().postRequest(paramsMap, ApiEndpoint.ContactDelete);
    }

    @Override
    public Class getEntityClass() {
        return Contact.class;
    }

    @Override
    public void onComplete(Object o) throws Exception {
    }
}
