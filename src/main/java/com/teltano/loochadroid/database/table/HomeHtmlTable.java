/*
 * Declares the _home_html table at version 3, keyed by a LONG _id. It has type, title, identity,
 * link and HTML text columns, with no upgrade columns or SQL beyond the base class's null
 * defaults.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.INTEGER;
import static com.teltano.loochadroid.database.table.Table.ColumnType.LONG;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

public class HomeHtmlTable extends Table {

    @Override
    public String getTableName() {
        return "_home_html";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> column) {
        column.add(SqlUtils.primaryKeyColumn("_id", LONG));
        column.add(SqlUtils.columnSql("_type", INTEGER));
        column.add(SqlUtils.columnSql("_title", LONG));
        column.add(SqlUtils.columnSql("_identity", LONG));
        column.add(SqlUtils.columnSql("_link", TEXT));
        column.add(SqlUtils.columnSql("_htmls", TEXT));
    }
}
