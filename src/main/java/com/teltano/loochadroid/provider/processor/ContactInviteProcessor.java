/*
 * Keeps two per-user tables in step with their sources: _contact_invite holds the phone's contacts
 * and _invite_reward holds the server's invite records. Each refresh deletes the signed-in user's
 * rows and reinserts them between one beginTransaction and endTransaction, then notifies the
 * matching CampusUris query URI. The upload path reloads the contacts, reads every stored number
 * back through queryContacts, hands the numbers to the address book processor's sendInvite, and
 * only then sets the preference flags. Every query and write reads the login user id at call time,
 * so switching accounts changes which rows are seen.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.chatroom.AddressBookSync;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.InviteRecord;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.upload.PersonalMessageHandler;
import com.teltano.loochadroid.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts as kept for invitations (table _contact_invite) and the rewards earned by
 * inviting them (table _invite_reward), both per signed-in user.
 */
public class ContactInviteProcessor extends AbstractBaseProcessor {

    /**
     * All three keys live in one private preferences file. Only the uploaded key is suffixed with
     * the user id, so the change flag is shared by every account on the device.
     */
    private static final String PREFS = "storexml";
    private static final String CHANGE_FLAG_KEY = "key_change_servers_devices_id";
    private static final String UPLOADED_KEY = "key_contacts_uploaded_";

    /**
     * Lazily created on the first call; the synchronized method stops two threads from each
     * building an instance.
     */
    private static ContactInviteProcessor instance;

    public static synchronized ContactInviteProcessor getInstance() {
        if (instance == null) {
            instance = new ContactInviteProcessor();
        }
        return instance;
    }

    /**
     * A new map is built on each call, so the user id is read at request time; it is passed as the
     * first argument of requestWithParams.
     */
    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        return params;
    }

    /**
     * Looks the processor up under AddressBookInviteProcessor's class and casts it; a processor
     * there that is not an AddressBookSync throws ClassCastException.
     */
    private static AddressBookSync addressBook() {
        return (AddressBookSync) ProcessorRegistry.getProcessor(AddressBookInviteProcessor.class);
    }

    /**
     * Reads the phone's contacts into _contact_invite for the signed-in user, replacing what was
     * kept before. Returns how many there are.
     */
    public int loadLocalContacts(Context context) {
        // Contacts are read before the transaction opens, so a failure here leaves the stored rows
        // untouched.
        List<AddressBookContact> contacts = addressBook().readPhoneContacts(context);
        String userId = LoochaSettings.getLoginUserId();
        SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
        try {
            // The delete and the inserts run between beginTransaction and endTransaction, and
            // success is marked only after the last insert.
            db.delete("_contact_invite", "_user_id=?", new String[]{userId});
            for (AddressBookContact contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("_display_name", contact.name);
                values.put("_contact_id", contact.getId());
                values.put("_number", contact.tel);
                // Each flag is stored as the text "true" or "false" from comparing the status; a
                // null status gives "false" for both flags.
                values.put("_is_friend", String.valueOf(AddressBookContact.STATUS_IS_FRIEND.equals(contact.status)));
                values.put("_is_registered", String.valueOf(AddressBookContact.STATUS_JOINED.equals(contact.status)));
                values.put("_user_id", userId);
                db.insert("_contact_invite", null, values);
            }
            DatabaseHelper.getInstance().markTransactionSuccessful(db);
        } finally {
            DatabaseHelper.getInstance().endTransaction(db);
        }
        // Notification comes after the transaction ends. If anything above throws, the exception
        // propagates and no notification is sent.
        context.getContentResolver().notifyChange(com.teltano.loochadroid.provider.CampusUris.CONTACT_QUERY, null);
        return contacts.size();
    }

    /**
     * Same as loadLocalContacts, with the application object as the context.
     */
    public int updateContacts() {
        return loadLocalContacts(BaseApplication.getInstance());
    }

    /**
     * The signed-in user's contacts; the argument is what the invite list hands the provider: its
     * search keyword (matched in the name or the number), blank for all.
     */
    public Cursor queryContacts(Context context, String keyword) {
        // For example, the keyword " Li " becomes "%Li%". A null or blank keyword gives "%%",
        // which matches every row whose name or number is not null.
        String like = "%" + (keyword == null ? "" : keyword.trim()) + "%";
        return DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _contact_invite WHERE _user_id=? AND (_display_name LIKE ? OR _number LIKE ?) ORDER BY _display_name",
                new String[]{LoochaSettings.getLoginUserId(), like, like});
    }

    public boolean hasContacts() {
        // LIMIT 1 keeps the count at 0 or 1, so only existence is checked; a null cursor counts as
        // no contacts.
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT _id FROM _contact_invite WHERE _user_id=? LIMIT 1", new String[]{LoochaSettings.getLoginUserId()});
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Whether the server is to be told that the contacts come from a new device.
     */
    public void saveChangeFlag(boolean changed) {
        // commit() writes synchronously before returning. This key is not per user.
        AppHelper.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(CHANGE_FLAG_KEY, changed).commit();
    }

    public boolean isContactUploaded() {
        // The key has the user id appended, for example "key_contacts_uploaded_42" for user 42, so
        // each account keeps its own flag.
        return AppHelper.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(UPLOADED_KEY + LoochaSettings.getLoginUserId(), false);
    }

    /**
     * Reads the phone's contacts and sends their numbers to the server off the caller's thread.
     */
    public void uploadLocalContactsAsync() {
        // Runs on DatabaseHelper's background runner; the caller returns at once and learns
        // nothing of a failure.
        DatabaseHelper.getInstance().runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reloading first makes the query below read the phone's current contacts.
                    loadLocalContacts(BaseApplication.getInstance());
                    Invite invite = new Invite();
                    invite.mobiles = new ArrayList<String>();
                    // An empty keyword selects every stored contact of the user.
                    Cursor cursor = queryContacts(BaseApplication.getInstance(), "");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                invite.mobiles.add(cursor.getString(cursor.getColumnIndex("_number")));
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // Both preference writes come after sendInvite, so any exception above leaves
                    // the change flag and the uploaded flag as they were.
                    addressBook().sendInvite(invite);
                    saveChangeFlag(false);
                    AppHelper.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putBoolean(UPLOADED_KEY + LoochaSettings.getLoginUserId(), true).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records on the server that these numbers were invited by SMS.
     */
    public void uploadMobiles(List<String> mobiles) {
        // Each number becomes its own field named "mobile", so two numbers send the field twice;
        // an empty list sends no fields.
        List<FormField> fields = new ArrayList<FormField>();
        for (String mobile : mobiles) {
            StringFormField field = new StringFormField();
            field.setName("mobile");
            field.setBody(mobile);
            fields.add(field);
        }
        try {
            // Server errors are logged and dropped; the response is not inspected.
            requestWithParams(userParams(), ApiEndpoint.InviteRecordCreate, fields, BaseServerResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the SMS request at once instead of queueing it.
     */
    public void handleSmsRequest(SMSRequest request) throws Exception {
        new PersonalMessageHandler().send(request, request.mContents, null);
    }

    /**
     * Fetches the invitation text that the SMS invitations use.
     */
    public void fetchInviteInfo() {
        try {
            // The text is saved with the current time only when the response carries one;
            // otherwise the stored text is kept.
            BaseServerResponse response = requestWithParams(userParams(), ApiEndpoint.InviteMsgQuery, null, BaseServerResponse.class);
            if (response != null && response.response != null) {
                LoochaSettings.setInviteSms(response.response, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the signed-in user's invite rewards with the server's invite records. Returns how
     * many there are.
     */
    public int updateInviteReward(Context context) {
        try {
            ServerResponse response = requestWithParams(userParams(), ApiEndpoint.InviteRecordQuery, null, ServerResponse.class);
            // A missing list returns 0 and leaves the stored rewards as they were. An empty list
            // also returns 0, but it clears them.
            if (response == null || response.inviteRecords == null || response.inviteRecords.getList() == null) {
                return 0;
            }
            String userId = LoochaSettings.getLoginUserId();
            List<InviteRecord> records = response.inviteRecords.getList();
            SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
            try {
                db.delete("_invite_reward", "_user_id=?", new String[]{userId});
                for (InviteRecord record : records) {
                    ContentValues values = new ContentValues();
                    values.put("_user_id", userId);
                    values.put("_name", record.name);
                    values.put("_avatar", record.avatar);
                    values.put("_mobile", record.mobile);
                    // Received once the invited mobile has signed up (the record names that user).
                    values.put("_receive", TextUtils.isEmpty(record.getId()) ? "0" : "1");
                    db.insert("_invite_reward", null, values);
                }
                DatabaseHelper.getInstance().markTransactionSuccessful(db);
            } finally {
                DatabaseHelper.getInstance().endTransaction(db);
            }
            // A null context still stores the rows but sends no change notification.
            if (context != null) {
                context.getContentResolver().notifyChange(com.teltano.loochadroid.provider.CampusUris.INVITE_REWARD_QUERY, null);
            }
            return records.size();
        } catch (Exception e) {
            e.printStackTrace();
            // -1 separates a failed request or write from a real count of 0.
            return -1;
        }
    }

    /**
     * The reward list's rows of one request flag, which InviteRewardListControl passes: "0" all
     * invites not yet received, "1" the successful ones.
     */
    public Cursor queryInviteReward(String receive) {
        return queryRewardRecords(receive);
    }

    /**
     * The signed-in user's rewards with that receive state ("0" not yet received, "1" received).
     */
    public Cursor queryRewardRecords(String receive) {
        return DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _invite_reward WHERE _user_id=? AND _receive=?", new String[]{LoochaSettings.getLoginUserId(), receive});
    }

    /**
     * The sum of the received rewards' money, "0" when there is none.
     */
    public String getRewardTotal() {
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT TOTAL(_money) FROM _invite_reward WHERE _user_id=? AND _receive=?", new String[]{LoochaSettings.getLoginUserId(), "1"});
        if (cursor == null) {
            return "0";
        }
        try {
            // TOTAL yields 0.0 when no row matches, and the sum is rounded to a whole number; for
            // example, 12.5 becomes "13" and 12.4 becomes "12".
            return cursor.moveToFirst() ? String.valueOf(Math.round(cursor.getDouble(0))) : "0";
        } finally {
            cursor.close();
        }
    }
}
