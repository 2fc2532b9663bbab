/*
 * Maps server Contact entities to rows of the _contacts table and reads them back. saveEntity,
 * updateEntity and deleteEntity override base-class hooks; each casts to Contact and forwards to
 * the matching method here. saveContact checks exists first, so a contact already stored under its
 * _contact_id is updated instead of inserted again. Reads go through DatabaseHelper's shared
 * instance, while writes use whichever SQLiteDatabase the caller passes in.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.Contact;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.utils.AppLogger;

public class ContactProcessor extends BaseEntityProcessor{
	
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static ContactProcessor instance ;
	
	@Override
	public ServerEntity parseAndSave(String s) {
		return loadContact(s);
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		saveContact((Contact)entity, db);
	}

	@Override
	public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		updateContact((Contact)entity, db);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		deleteContact((Contact) entity ,db);
	}
	
	@Override
	public Object load(String s) {
		return loadContact(s);
	}
	
	public static ContactProcessor getInstance() {
		if (instance == null) {
			instance = new ContactProcessor();
		}
		return instance;
	}
	/**
	 * Both parseAndSave and load end up here, so both run the base class's parseAndSave and return
	 * its result cast to Contact.
	 */
	public Contact loadContact(String s) {
		return (Contact) super.parseAndSave(s);
	}
	
	public void saveContact(Contact contact, SQLiteDatabase db) throws Exception {
		// Upsert keyed on _contact_id.
		if (exists(contact)) {
			updateContact(contact, db);
		} else {
			insertContact(contact, db);
		}
	}
	public void updateContact(Contact contact, SQLiteDatabase db) throws Exception{
		// Only the avatar, the template fields and the vcard are refreshed. Owner, user, type,
		// origin and update keep the values written at insert.
		ContentValues values = new ContentValues();
		values.put("_avatar", contact.avatar);
		values.put("_template_id", contact.template_id);//set template id value
		values.put("_template_uri", contact.uri);
		values.put("_template_thumb", contact.thumbUri);
		values.put("_vcard", contact.vcard);
		db.update("_contacts", values, "_contact_id = ?", new String[] { contact.getId() });
		AppLogger.debug("ContactProcessor",
				"update contact:", contact.getId(), "\nvcard:", contact.vcard,
				"\nURI:", contact.thumbUri);
	}
	
	public void insertContact(Contact contact, SQLiteDatabase db) throws Exception{
		String sql = "INSERT INTO _contacts (_local_id,_contact_id,_owner_id,_user_id,_type,_template_id,_vcard,_origin,_avatar,_update,_template_uri,_template_thumb) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
		// _local_id is fixed at "-1" on every insert. The other eleven values follow the column
		// list in order.
		db.execSQL(sql, new Object[] { "-1", contact.getId(),
				contact.owner, contact.user_id, contact.contact_type,
				contact.template_id, contact.vcard, contact.origin,
				contact.avatar, contact.update, contact.uri,
				contact.thumbUri });
	}
	
	public void deleteContact(Contact contact,SQLiteDatabase db) throws Exception{
		// A null contact is ignored instead of raising an error.
		if (contact != null) {
			String sql = "DELETE FROM _contacts WHERE _contact_id=?";
			db.execSQL(sql, new Object[] { contact.getId() });
		}
	}
	
	
	public boolean exists(Contact contact) throws Exception {
		boolean result = false;
		if(contact != null){
			String sql = "SELECT _id FROM _contacts WHERE _contact_id=?";
			Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, new String[] { String.valueOf(contact.getId()) });
			if (cursor != null) {
				// moveToFirst is true only when at least one row matches. The cursor is closed
				// before the result is returned.
				result = cursor != null && cursor.moveToFirst();
				cursor.close();
			}
		}
		return result;
	}

	@Override
	protected Class<Contact> getElementClass() {
		return Contact.class;
	}
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryByUserId(String userId) {
		String sql = "SELECT * FROM _contacts WHERE _user_id=?";
		return DatabaseHelper.getInstance().rawQuery(sql, new String[] { String.valueOf(userId) });
	}
	/**
	 * Only the first matching row is read. Returns null when nothing matches or the query yields
	 * no cursor.
	 */
	public Contact findByUserId(String userId){
		Contact contact = null;
		Cursor cursor = queryByUserId(userId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contact = readContact(cursor);
			}
			cursor.close();
		}
		return contact;
	}
	/**
	 * Reads the cursor's current row without moving it. Every column named here must be in the
	 * result set, as SELECT * on _contacts provides, because getColumnIndex gives -1 for a missing
	 * column.
	 */
	public Contact readContact(Cursor cursor) {
		Contact contact = new Contact();
		String contact_id = cursor.getString(cursor.getColumnIndex("_contact_id"));
		String owner = cursor.getString(cursor.getColumnIndex("_owner_id"));
		String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
		String contact_type = cursor.getString(cursor.getColumnIndex("_type"));
		String template_id = cursor.getString(cursor.getColumnIndex("_template_id"));
		String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
		String vcard = cursor.getString(cursor.getColumnIndex("_vcard"));
		String origin = cursor.getString(cursor.getColumnIndex("_origin"));
		String update = cursor.getString(cursor.getColumnIndex("_update"));	
		String uri = cursor.getString(cursor.getColumnIndex("_template_uri"));
		String thumbUri = cursor.getString(cursor.getColumnIndex("_template_thumb"));
		contact.id = contact_id;
		contact.contact_type = contact_type;
		contact.avatar = avatar;
		contact.origin = origin;
		contact.user_id = user_id;
		contact.owner = owner;
		contact.template_id = template_id;
		contact.uri = uri;
		contact.thumbUri = thumbUri;
		contact.vcard = vcard;
		contact.update = update;
		return contact;
	}
}
