/*
 * Activity rows with name, type, template, level, logo, time range, attribute and praise count,
 * keyed by the pair _id and _flag.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class ActivityInfoTable extends Table {

    @Override
    public String getTableName() {
        return "_activity_info";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.columnSql("_id",ColumnType.LONG));
        // _flag defaults to 0, so rows inserted without a flag still get a value for their half of
        // the key.
        columns.add(SqlUtils.columnSqlWithDefault("_flag",ColumnType.INTEGER,String.valueOf(0)));
        columns.add(SqlUtils.columnSql("_group_id",ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_name",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_type",ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_type_name",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_template",ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_level",ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_logo",ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_start_time",ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_end_time",ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_attribute",ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_praise_count",ColumnType.INTEGER));
        // The key entry is appended after all column definitions. The same _id can be stored once
        // per _flag value, for example (5, 0) and (5, 1).
        columns.add(SqlUtils.compositePrimaryKey("_id", "_flag"));
    }
}
