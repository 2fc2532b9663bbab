/*
 * Lists the three publisher columns; SpaceTable embeds them by calling defineColumns on a new
 * instance.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

/**
 * 描述:发布者表<br>
 */
public class PublisherTable extends Table {
    @Override
    public String getTableName() {
        return "_publisher";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // No primary key here, since these columns are meant to join another table's column list.
        columns.add(SqlUtils.columnSql("_publisher_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_publisher_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_publisher_avatar", ColumnType.TEXT));
    }
}
