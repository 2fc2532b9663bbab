/*
 * Holds one value decoded from the JSON bytes in a cursor's "_data" blob column. A null blob or a
 * decoding failure leaves data at its previous value.
 */
package com.teltano.loochadroid.cachebean;

import android.database.Cursor;

import com.teltano.loochadroid.utils.JsonSerializer;

public class BlobCache<DATA> {

    public DATA data;

    public void loadBlob(Cursor cursor, Class<DATA> clazz) {
        int index = cursor.getColumnIndex("_data");
        byte[] buffer = cursor.getBlob(index);
        if (buffer != null) {
            try {
                data = JsonSerializer.fromJsonBytes(buffer, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
