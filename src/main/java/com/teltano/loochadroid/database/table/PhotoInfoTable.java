/*
 * Defines the photo info table: a photo's source and thumbnail URLs with sizes, listing
 * attributes, and the uploader's profile fields. Rows are keyed by photo id, type and gender
 * together.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class PhotoInfoTable extends Table {
    @Override
    public String getTableName() {
        return "_photo_info";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.columnSql("_id", ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_type", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_count", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_photo_gender", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_distance", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_locate", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_src", ColumnType.TEXT));
        // Width and height columns default to 0 when a row leaves them unset.
        columns.add(SqlUtils.columnSqlWithDefault("_src_width", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSqlWithDefault("_src_height", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_thumb", ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_thumb_width", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSqlWithDefault("_thumb_height", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_user_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_user_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_user_birthday", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_user_gender", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_user_constellation", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_user_school_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_user_avatar", ColumnType.TEXT));
        // Added last as a table constraint after every column; the same _id may repeat once for
        // each distinct _type and _photo_gender pair.
        columns.add(SqlUtils.compositePrimaryKey("_id", "_type", "_photo_gender"));
    }
}
