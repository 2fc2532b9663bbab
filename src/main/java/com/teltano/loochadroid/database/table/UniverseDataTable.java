/*
 * Generic rows with an auto-increment _id, text _type, _user_id and _data_id, and a blob _data
 * payload.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class UniverseDataTable extends Table {
    @Override
    public String getTableName() {
        return "_universe_data";
    }

    /**
     * Version 5: onUpgrade creates this table only from stored versions below 5.
     */
    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.autoIncrementPrimaryKey("_id"));
        columns.add(SqlUtils.columnSql("_type",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_user_id",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_data_id",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_data",ColumnType.BLOB));
    }
}
