/*
 * Contract for writing batches of entities to a Cache or DB store, and for splitting a uri into a
 * key pair.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

public interface StorageTarget {
	public enum StorageType{
		Cache,
		DB
	}
	public StorageType getStorageType();
	public void writeBatch(SQLiteDatabase database, String uri, String entity_id, String entity);	
	public Pair<String, String> parseKey(String uri);
}
