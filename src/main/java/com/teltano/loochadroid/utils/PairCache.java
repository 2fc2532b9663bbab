/*
 * Keeps the 30 most recently used key-to-pair entries in memory, as a StorageTarget whose storage
 * type is Cache.
 */
package com.teltano.loochadroid.utils;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;
import android.util.Pair;

import com.teltano.loochadroid.provider.processor.StorageTarget;

public class PairCache implements StorageTarget {

	private LruCache<String, Pair<String, String>> cache = new LruCache<>(30);
	
	@Override
	public void writeBatch(SQLiteDatabase database, String tableName, String key, String jsonText) {
		put(tableName, key, jsonText);
	}

	public void put(String key, String value, String secondValue) {
		Pair<String, String> pair = new Pair<String, String>(value, secondValue);
		cache.put(key, pair);
	}

	@Override
	public Pair<String, String> parseKey(String key) {
		return cache.get(key);
	}

	@Override
	public StorageType getStorageType() {
		return StorageType.Cache;
	}

}
