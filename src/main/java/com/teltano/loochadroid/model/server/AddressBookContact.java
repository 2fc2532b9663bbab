/*
 * Address-book entry that is mapped from JSON, or rebuilt from a database row by fromCursor, with
 * a status string taken from the STATUS_ constants.
 */
package com.teltano.loochadroid.model.server;

import android.database.Cursor;
import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressBookContact extends BaseServerEntity {
    /**
     * STATUS_NOT_JOINED and STATUS_INIT share the value "0", so the status string alone can't tell
     * those two apart.
     */
    public static final String STATUS_NOT_JOINED = "0";
    public static final String STATUS_INIT = "0";
    public static final String STATUS_IS_FRIEND = "1";
    public static final String STATUS_JOINED = "2";
    public String name;
    public String tel;
    public String status;
    public String avatar;
    public String contactId;

    /**
     * Two contacts are equal when both tel and name match. TextUtils.equals counts two nulls as
     * equal, and id, status and the other fields play no part.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof AddressBookContact && TextUtils.equals(tel, ((AddressBookContact) object).tel) && TextUtils.equals(name, ((AddressBookContact) object).name);
    }

    /**
     * Reads the row the cursor currently points at, looking each column up by name.
     */
    public static AddressBookContact fromCursor(Cursor cursor) {
        AddressBookContact addressBookContact = new AddressBookContact();
        addressBookContact.setId(cursor.getString(cursor.getColumnIndex("_id")));
        addressBookContact.name = cursor.getString(cursor.getColumnIndex("_name"));
        addressBookContact.tel = cursor.getString(cursor.getColumnIndex("_tel"));
        addressBookContact.status = cursor.getString(cursor.getColumnIndex("_status"));
        addressBookContact.contactId = cursor.getString(cursor.getColumnIndex("_contact_id"));
        addressBookContact.avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        return addressBookContact;
    }

}
