/*
 * Builds the columns for space tables. Subclasses choose the message-content table and whether
 * space and message type columns appear.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

/**
 * 描述:空间表<br>
 */
public abstract class SpaceTable<E extends MsgContentTable> extends Table {
    /**
     * Column order: key and owner, then optional type columns, publisher, realtime info and
     * content columns, then the timestamps.
     */
    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.primaryKeyColumn("_id", ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_owner_id", ColumnType.TEXT));
        // Spaceless subclasses leave out both type columns.
        if (!isSpaceless()) {
            columns.add(SqlUtils.columnSql("_space_type", ColumnType.INTEGER));
            columns.add(SqlUtils.columnSql("_message_type", ColumnType.INTEGER));
        }
        new PublisherTable().defineColumns(columns);
        new RealtimeInfoTable().defineColumns(columns);
        getTarget().defineColumns(columns);
        columns.add(SqlUtils.columnSql("_create_time", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_update_time", ColumnType.TEXT));
    }

    protected abstract E getTarget();

    protected abstract boolean isSpaceless();
}
