/*
 * Opens LoochaDatabaseHelper on the Robolectric application context, which creates the database
 * and runs its upgrade steps. It then checks the version reached and that resetDatabase(true)
 * empties a row written to _visitor through the same handle.
 */
package com.teltano.loochadroid.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fresh cache database gets the base tables and every upgrade step, and can be emptied. */
@RunWith(RobolectricTestRunner.class)
public class LoochaDatabaseHelperTest {

    @Test
    public void freshDatabaseReachesTheLastStepAndClears() {
        LoochaDatabaseHelper helper = new LoochaDatabaseHelper(RuntimeEnvironment.getApplication(), "42");
        SQLiteDatabase db = helper.getWritableDatabase();
        // 40 is the version the helper reaches after its last step.
        assertEquals(40, db.getVersion());
        db.execSQL("INSERT INTO _visitor (_owner_id) VALUES (?)", new Object[]{"7"});
        // clearTables touches every base table; a table the schema lacks makes it throw
        helper.resetDatabase(true);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM _visitor", null);
        cursor.moveToFirst();
        // A count of 0 shows that the reset removed the row inserted above.
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        helper.close();
    }
}
