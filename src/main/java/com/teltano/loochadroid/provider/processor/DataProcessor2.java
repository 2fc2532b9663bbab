/*
 * Process-wide singleton, created eagerly, whose reset flag can be written from any thread through
 * setDatabaseReset; clearUserData delegates to DatabaseHelper2.clearData(true).
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.database.DatabaseHelper2;

/**
 * Told by the cache database when it had to delete and recreate its file, and asked to drop the
 * signed-in user's own data when the cache database is fully reset.
 */
public class DataProcessor2 {

    private static final DataProcessor2 INSTANCE = new DataProcessor2();

    /**
     * volatile, so a write from one thread is visible to other threads without locking.
     */
    private static volatile boolean databaseReset = false;

    public static DataProcessor2 getInstance() {
        return INSTANCE;
    }

    public static void setDatabaseReset(boolean reset) {
        databaseReset = reset;
    }

    /**
     * Closes every per-user database helper, so the next use opens the files afresh.
     */
    public void clearUserData() {
        DatabaseHelper2.getInstance().clearData(true);
    }
}
