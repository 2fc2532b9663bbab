/*
 * Declares the _home_html_user table at version 3. Its key is composite over (_id, _parent_id), so
 * the same _id may appear once under each parent. None of its columns are NOT NULL, and upgrade
 * hooks keep the base class's null defaults.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.INTEGER;
import static com.teltano.loochadroid.database.table.Table.ColumnType.LONG;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

public class HomeHtmlUserTable extends Table {

    @Override
    public String getTableName() {
        return "_home_html_user";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> column) {
        column.add(SqlUtils.columnSql("_id", LONG));
        column.add(SqlUtils.columnSql("_parent_id", LONG));
        column.add(SqlUtils.columnSql("_name", TEXT));
        column.add(SqlUtils.columnSql("_type", INTEGER));
        column.add(SqlUtils.columnSql("_avatar", TEXT));
        column.add(SqlUtils.columnSql("_savatar", TEXT));
        column.add(SqlUtils.columnSql("_desc", TEXT));
        column.add(SqlUtils.columnSql("_extend", TEXT));
        column.add(SqlUtils.compositePrimaryKey("_id", "_parent_id"));
    }
}
