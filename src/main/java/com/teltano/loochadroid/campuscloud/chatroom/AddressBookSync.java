/*
 * Keeps a local table of address-book phone numbers in step with the device's contacts and with
 * the server's invite records. getAddressBookContacts reads the phone's numbers and the stored
 * rows and diffs them by normalized number. syncLocalContacts then writes the inserts, name
 * updates and deletions in one transaction and notifies addressBookContactUri observers.
 * sendInvite posts an invite with a per-user sync cursor, saves the returned cursor and passes
 * each returned record to the inherited add2. saveEntity merges a record into the row that has the
 * same number, and every write matches rows by the _tel column.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.InviteRecord;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.campus.InfoList;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.AddressBookInviteProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.PhoneUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressBookSync extends EntityProcessor2<AddressBookContact> implements AddressBookInviteProcessor {
	/**
	 * Preference key read by isChangeFlagSet; when the key is absent the flag counts as set.
	 */
	private static String changeFlagKey = "key_change_servers_devices_id";
	@Override
	protected String getTableName() {
		// Every query, insert, update and delete in this class targets this table and matches rows
		// by its _tel column.
		return "_contract";
	}

	/**
	 * Posts the invite as an incremental request. The form carries v=1, an optional change=1, the
	 * device id as key and the saved after cursor, in that order. The server's new cursor is saved
	 * before the returned records are stored, and null records are skipped.
	 */
	@Override
	public void sendInvite(Invite invite) throws ConnectException, ResponseCodeException, ServerResponseException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> formList = new ArrayList<FormField>();
		FormField keyField = new StringFormField();
		keyField.setName("key");
		keyField.setBody(LoochaSettings.getDeviceId());
		FormField vField = new StringFormField();
		vField.setName("v");
		vField.setBody(String.valueOf(1));
		formList.add(vField);
		// The cursor is stored per logged-in user, so switching accounts resumes from that user's
		// own position.
		String keyFetchAfter = "_AddressBook_" + LoochaSettings.getLoginUserId();
		String after = SyncTimesManager.getInstance().getAfter(keyFetchAfter);
		// With no saved cursor, or only a blank one, the request starts from after=1.
		if(StringUtils.isBlank(after)){
			after = "1";
		}
		FormField afterField = new StringFormField();
		afterField.setName("after");
		afterField.setBody(after);
        // change=1 is sent whenever the storexml preference is true or missing.
        boolean isNeedFlag = isChangeFlagSet();
        if(isNeedFlag){
            FormField field = new StringFormField();
            field.setName("change");
            field.setBody("1");
            formList.add(field);
        }
		formList.add(keyField);
		formList.add(afterField);
		ServerResponseCampusSpace response = requestServer(params, ApiEndpoint.InviteAddressBookCreate, invite, formList, ServerResponseCampusSpace.class);
		if (response != null&&response.infoList != null) {
            InfoList infoList = response.infoList;
			SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
			// The cursor is written to the same database the records go to, using the after value
			// from this response.
			SyncTimesManager.getInstance().saveSyncAfter(db, keyFetchAfter, infoList.after);
			for(InviteRecord inviteRecord : infoList.list){
				if(inviteRecord != null){
					String tel = inviteRecord.mobile;
					String contactId = inviteRecord.getId();
					String avator = inviteRecord.getAvatar();
					AddressBookContact item = new AddressBookContact();
					item.contactId = contactId;
					item.tel = tel;
					item.avatar = avator;
					// Status is 1 when FriendProcessor2.isBlocked returns true for the contact id
					// and 2 otherwise. Neither value is empty or 0, so a merge in upsertContact
					// always copies it over the stored status.
					if(hasContactId(contactId)){
						item.status = "1";
					}else{
						item.status = "2";
					}
					add2(item);
				}
			}
		}
	}
	
	/**
	 * Stamps the invite with the logged-in user id before sending it. Returns true only when the
	 * server answers with status "0"; a null response or any other status gives false.
	 */
	@Override
	public boolean acceptInvite(Invite invite) throws ConnectException,
			ResponseCodeException, ServerResponseException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> formList = new ArrayList<FormField>();
		// add user
		invite.user = LoochaSettings.getLoginUserId();
		BaseServerResponse response = requestServer(params, ApiEndpoint.addressBookInviteAccept, invite, formList, BaseServerResponse.class);
		if (response != null) {
			if (TextUtils.equals(response.getStatus(), "0")) {
				return true;
			}
		}
		return false;
	}

    /**
     * Reads the boolean from the private storexml preferences of the application context,
     * defaulting to true.
     */
    private boolean isChangeFlagSet(){
        return AppHelper.getAppContext().getSharedPreferences("storexml",Context.MODE_PRIVATE).getBoolean(changeFlagKey, true);
    }
	/**
	 * Copies only non-empty fields. An update with the result therefore leaves the other columns
	 * untouched, and an insert leaves them at their column defaults.
	 */
	private ContentValues toContentValues(AddressBookContact record) {
		ContentValues item = new ContentValues();
		if (!TextUtils.isEmpty(record.getId())) {
			item.put("_id", record.getId());
		}
		if (!TextUtils.isEmpty(record.tel)) {
			item.put("_tel", record.tel);
		}
		if (!TextUtils.isEmpty(record.contactId)) {
			item.put("_contact_id", record.contactId);
		}
		if (!TextUtils.isEmpty(record.status)) {
			item.put("_status", record.status);
		}
		if (!TextUtils.isEmpty(record.name)) {
			item.put("_name", record.name);
		}
		if (!TextUtils.isEmpty(record.avatar)) {
			item.put("_avatar", record.avatar);
		}
		return item;
	}

	/**
	 * Calls upsertContact with update 0, so an incoming record only refreshes a row that already
	 * holds its number and never adds a new row.
	 */
	@Override
	protected void saveEntity(AddressBookContact contract, SQLiteDatabase db) throws Exception {
		upsertContact(contract, db, 0);
	}
	
	private boolean hasContactId(String contactId){
		return ProcessorRegistry.getProcessor(FriendProcessor2.class)
				.isBlocked(contactId);
	}

	// update == 1 inserts the contact when no single row matches its number; update == 0 merges it into the stored row
	private void upsertContact(AddressBookContact source, SQLiteDatabase db, int update) {
		// Rows for the number are read ordered by _status, so the merge starts from the row with
		// the lowest status value. The merged values are then written back to every row with that
		// number.
		Cursor c = null;
		try {
			String sql = "_tel=?";
			c = db.query(getTableName(), null, sql, new String[] { source.tel }, null, null, "_status");
			if (c == null && update == 1) {
				db.insert(getTableName(), null, this.toContentValues(source));
			} else {
				// With update 1, a number that has zero or several stored rows gets a new row,
				// while exactly one matching row is left alone.
				if (c.getCount() != 1 && update == 1) {
					db.insert(getTableName(), null, this.toContentValues(source));
				} else if (update == 0) {
					if (c.moveToFirst()) {
						AddressBookContact target = AddressBookContact.fromCursor(c);
						// An empty or "0" contact id or status in the incoming record keeps the
						// stored value. For example, stored status 2 with incoming 0 stays 2, and
						// incoming 1 becomes 1.
						if (!TextUtils.isEmpty(source.contactId) && !TextUtils.equals(source.contactId, "0")) {
							target.contactId = source.contactId;
						}
						if (!TextUtils.isEmpty(source.status) && !TextUtils.equals(source.status, "0")) {
							target.status = source.status;
						}
						// The stored avatar is replaced only by a non-empty incoming one.
						if (!TextUtils.isEmpty(source.avatar) && !TextUtils.equals(source.avatar, "")) {
							target.avatar = source.avatar;
						}
						// The WHERE value comes from the stored row, which was found by the same
						// number as source.tel.
						db.update(getTableName(), this.toContentValues(target), sql, new String[] { target.tel });
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Removes every row with the contact's number, not a single row by id.
	 */
	@Override
	protected void deleteEntity(AddressBookContact contract, SQLiteDatabase db) throws Exception {
		db.delete(getTableName(), "_tel=?", new String[] { contract.tel });
	}

	/**
	 * Only notifies observers of addressBookContactUri and always returns true, without checking
	 * any data.
	 */
	@Override
	public boolean hasData() {
		BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.addressBookContactUri, null);
		return true;
	}

	@Override
	protected Class<AddressBookContact> getElementClass() {
		return AddressBookContact.class;
	}

	/**
	 * Applies a diff in one transaction: each new contact first tries to update the row with its
	 * number and is inserted only when no row changed, then each deleted contact's rows are
	 * removed by number. An exception is logged and the transaction ends without being marked
	 * successful, so its writes are rolled back. Observers are notified in either case.
	 */
	public void syncLocalContacts(List<AddressBookContact> newContacts,
								  List<AddressBookContact> deletedContacts, boolean isNotify) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper2.getInstance().getWritableDatabase();
			db.beginTransaction();
			for (AddressBookContact atom : newContacts) {
				ContentValues cv = new ContentValues();
				if(!TextUtils.isEmpty(atom.tel)){
					cv.put("_tel", atom.tel);
				}
				if(!TextUtils.isEmpty(atom.name)){
					cv.put("_name", atom.name);
				}
				// This also handles repeated numbers within newContacts: the first one inserts,
				// and later ones with the same number only update the name.
				int result = db.update(getTableName(), cv,"_tel=?",new String[] { atom.tel });
				if(result <=0 ){
					db.insert(getTableName(), null, this.toContentValues(atom));
				}

			}
			for (AddressBookContact atom : deletedContacts) {
				db.delete(getTableName(), "_tel=?",
						new String[] { atom.tel });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.debug("saveLocalContact", "saveLocalContact");
			e.printStackTrace();
		} finally {
			db.endTransaction();
			BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.addressBookContactUri, null);
		}
	}

	/**
	 * Diffs the phone's contacts against the stored rows by number. Example: the phone holds A and
	 * B and the store holds B and C; B matches, so A is returned as new and C is deleted from the
	 * store. Every phone entry whose number is not stored is returned, including repeats of one
	 * number.
	 */
	@Override
	public List<AddressBookContact> getAddressBookContacts(Context context) {
		List<AddressBookContact> systemContract = readPhoneContacts(context);
		List<AddressBookContact> storedContract = readStoredContacts(context);
		List<AddressBookContact> newContract = new ArrayList<AddressBookContact>();
		// Starts as a copy of all stored rows; each row matched by a phone number is removed,
		// leaving the numbers that are gone from the phone.
		List<AddressBookContact> deledContract = new ArrayList<AddressBookContact>(
				storedContract);
		for (AddressBookContact sys : systemContract) {
			boolean flag = false;
			for (AddressBookContact stored : storedContract) {
				if (TextUtils.equals(sys.tel, stored.tel)) {
					deledContract.remove(stored);
					flag = true;
				}
			}
			if (!flag) {
				newContract.add(sys);
			}
		}
			// Both branches pass the same lists and differ only in the isNotify argument.
			if (deledContract.isEmpty()) {
				syncLocalContacts(newContract, deledContract, false);
			} else {
				syncLocalContacts(newContract, deledContract, true);
			}
			return newContract;
	}

	/**
	 * Returns one contact per phone-number row of the system contacts provider, with the number
	 * passed through PhoneUtils.normalizePhone. Rows whose normalized number is empty are dropped,
	 * and a missing display name is replaced by the number.
	 */
	public List<AddressBookContact> readPhoneContacts(Context context) {
		ContentResolver mContentResolver = context.getContentResolver();
		List<AddressBookContact> result = new ArrayList<AddressBookContact>();
		Cursor c = null;
		try {
			c = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
					null);
			if (c != null && c.moveToFirst()) {
				do {
					String name = c.getString(c
							.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					String tel = c
							.getString(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					tel = PhoneUtils.normalizePhone(tel);
					if (!TextUtils.isEmpty(tel)) {
						AddressBookContact contact = new AddressBookContact();
						contact.tel = tel;
						if (!TextUtils.isEmpty(name)) {
							contact.name = name;
						} else {
							contact.name = tel;
						}
						result.add(contact);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Reads only _id and _tel for each stored row through the content provider, which is all that
	 * getAddressBookContacts needs to diff by number.
	 */
	public List<AddressBookContact> readStoredContacts(Context context) {
		ContentResolver mContentResolver = context.getContentResolver();
		List<AddressBookContact> result = new ArrayList<AddressBookContact>();
		Cursor c = null;
		try {
			c = mContentResolver.query(ExtendedContentUris.addressBookContactUri, null, null, null,
					null);
			if (c != null && c.moveToFirst()) {
				do {
					String id = c.getString(c
							.getColumnIndex("_id"));
					String tel = c.getString(c
							.getColumnIndex("_tel"));
					AddressBookContact contract = new AddressBookContact();
					contract.tel = tel;
					contract.setId(id);
					result.add(contract);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
}
