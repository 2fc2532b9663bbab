/*
 * Defines the photo tag table: a tag id as primary key with its name and gender.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class PhotoTagTable extends Table{
    @Override
    public String getTableName() {
        return "_photo_tag";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.primaryKeyColumn("_id", ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_gender", ColumnType.TEXT));
    }
}
