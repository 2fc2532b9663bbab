/*
 * Lists the integer interaction counters and flags that SpaceTable embeds into each space row's
 * column list.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

/**
 * 描述:实时信息表<br>
 */
public class RealtimeInfoTable extends Table {

    @Override
    public String getTableName() {
        return "_realtime_info";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Adds no key and no defaults, so unset counters stay null.
     */
    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.columnSql("_comment_count", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_commendation_count", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_commended", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_share_count", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_shared", ColumnType.INTEGER));
    }
}
