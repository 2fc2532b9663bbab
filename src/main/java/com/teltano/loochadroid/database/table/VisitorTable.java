/*
 * Visitor rows built from the user entity columns plus flag, time, tag, gender (default 0), school
 * and text data, keyed by the pair _id and _flag.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class VisitorTable extends Table {

    @Override
    public String getTableName() {
        return "_visitor";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // The user entity columns come first in the list, so _id is already defined when the key
        // entry at the end names it.
        UserEntityTable userEntityTable = new UserEntityTable();
        userEntityTable.defineColumns(columns);
        // _flag is non-null because it forms half of the key.
        columns.add(SqlUtils.notNullColumn("_flag",ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_time",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_visitor_tag",ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_gender",ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSql("_school",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_data",ColumnType.TEXT));
        columns.add(SqlUtils.compositePrimaryKey("_id", "_flag"));
    }

}
