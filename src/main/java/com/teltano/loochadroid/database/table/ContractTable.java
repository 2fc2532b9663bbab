/*
 * Entries keyed by the text _tel, so one row per _tel value. _id is a plain integer, and _status
 * is text defaulting to 0.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class ContractTable extends Table {

    @Override
    public String getTableName() {
        return "_contract";
    }

    /**
     * Version 2: onUpgrade creates this table only from stored versions 0 or 1.
     */
    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.primaryKeyColumn("_tel", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_id", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_status", ColumnType.TEXT, String.valueOf(0)));
        columns.add(SqlUtils.columnSql("_contact_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_avatar", ColumnType.TEXT));
    }
}
