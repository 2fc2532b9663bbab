/*
 * Feed items with an auto-increment _id, type, a non-null _info_id, image URL and size, title,
 * comment and praise counts, time, then publisher columns and further type flags with a text
 * buffer.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class WaterfallTable extends Table {

    @Override
    public String getTableName() {
        return "_waterfall";
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.autoIncrementPrimaryKey("_id"));
        // Numeric fields default to 0, so a row inserted with only _info_id still has usable
        // counts and sizes.
        columns.add(SqlUtils.columnSqlWithDefault("_type",ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.notNullColumn("_info_id", ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_image", ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_image_w", ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSqlWithDefault("_image_h", ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSql("_title", ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_comment", ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSqlWithDefault("_praised", ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSql("_time", ColumnType.LONG));

        // Publisher columns are placed in the middle of the list: the item columns come first,
        // then publisher columns, then _code_type, _message_type, _new_flag and _buf_data.
        PublisherTable publisherTable = new PublisherTable();
        publisherTable.defineColumns(columns);
        columns.add(SqlUtils.columnSqlWithDefault("_code_type",ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSqlWithDefault("_message_type",ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSqlWithDefault("_new_flag",ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSql("_buf_data",ColumnType.TEXT));
    }
}
