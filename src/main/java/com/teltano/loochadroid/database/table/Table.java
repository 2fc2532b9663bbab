package com.teltano.loochadroid.database.table;

import java.util.List;

/**
 * <code>Table</code> defines the structure of database table.
 *
 */
public abstract class Table {

    /**
     * Get table name.
     *
     * @return name of table
     */
    public abstract String getTableName();

    /**
     * Define columns for the table.
     *
     * @param columns list of columns
     */
    public abstract void defineColumns(List<String> columns);

    /**
     * Get table version.
     *
     * @return version of table
     */
    public abstract int getVersion();

    /**
     * Get columns need to be updated, which are currently not exists in table.
     *
     * @param version old version of table
     * @return new columns on updating
     */
    public List<String> getNewColumns(int version) {
        // Returning null here means the table adds no columns on upgrade; subclasses return a list
        // built from the old version passed in.
        return null;
    }

    /**
     * Get extra sql statements to be executed on updating table.
     *
     * @param version old version of table
     * @return extra sql statements on updating
     */
    public List<String> getUpgradeSql(int version) {
        // Null means no extra statements; overrides return only the statements whose version gate
        // is above the old version.
        return null;
    }

    /**
     * Whether is local-only table
     */
    public boolean isLocalOnly() {
        return false;
    }

    public boolean isCacheOnly() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the table name, so two instances of one table class are equal
        // however they were configured.
        return (o instanceof Table) && (((Table) o).getTableName().equals(getTableName()));
    }

    public enum ColumnType {
        TEXT, INTEGER, LONG, BLOB
    }
}
