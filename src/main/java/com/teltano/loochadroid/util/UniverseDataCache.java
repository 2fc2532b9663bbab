/*
 * Process-wide in-memory string cache whose keys join a scope and a key with an underscore. It is
 * filled directly or from rows of the _universe_data table. loadUniverseData decodes each row's
 * blob as an EditMsg and stores its message under subKey_userId through setScopedValue, and
 * getValue reads it back using the same key order. Storing an empty or null value removes the
 * entry instead of caching it.
 */
package com.teltano.loochadroid.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.BlobCache;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniverseDataCache {
	/**
	 * A plain HashMap; only getInstance is synchronized.
	 */
	private Map<String, String> cache = new HashMap<String, String>();

	public static synchronized UniverseDataCache getInstance() {
		if (instance == null) {
			instance = new UniverseDataCache();
		}
		return instance;
	}

	public void setValue(String key, String subKey, String value) {
		// key and subKey become scope and key, so setValue("a","b",v) stores under "a_b", the same
		// key that getValue("a","b") reads.
		setScopedValue(key, subKey, value, true);
	}

    public void setScopedValue(String scope, String key, String value, boolean remote) {
        final String compoundKey = scope + "_" + key;
        storeValue(compoundKey, value, remote);
    }

    public void storeValue(String key, String value, boolean remote) {
        // Empty or null removes the entry, so a cleared value reads back as null rather than "".
        if (TextUtils.isEmpty(value)) {
            removeCached(key);
        } else {
            cache.put(key, value);
        }
        ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).isOpen();
    }

	public String getValue(String key, String subKey) {
        final String compoundKey = key + "_" + subKey;
        return getCached(compoundKey);
    }

    private String getCached(final String key){
        return cache.get(key);
    }

    private void removeCached(final String key){
        cache.remove(key);
    }

    private static UniverseDataCache instance;

    private UniverseDataCache() {

    }

    public void loadUniverseData(Class<? extends EditMsg> clazz, final String subKey) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        StringBuffer sbSQL = new StringBuffer();
        List<String> params = new ArrayList<String>();
        // With a null class, the selection and queryParams stay empty, so every row is read.
        if (clazz != null) {
            sbSQL.append("_type").append("=? ");
            params.add(clazz.getName());
        }
        String[] queryParams = params.toArray(new String[params.size()]);
        Cursor c = db.query("_universe_data", null, sbSQL.toString(), queryParams, null, null, null);
        try {
            if (c != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String userId = c.getString(c.getColumnIndex("_user_id"));
                    // The per-row catch means one unreadable blob skips only its own row.
                    try {
                        BlobCache<EditMsg> blobCache = new BlobCache<EditMsg>();
                        blobCache.loadBlob(c, EditMsg.class);
                        if (blobCache.data != null) {
                            // For example, subKey "sig" and user id "42" store the message under
                            // "sig_42".
                            UniverseDataCache.getInstance().setScopedValue(subKey, userId, blobCache.data.message, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).isOpen();
                // Closing in finally releases the cursor even when reading fails.
                c.close();
            }
        }
    }

}
