/*
 * Comments keyed by a long _id, with the replied id, a text creation time and _floor defaulting to
 * -1. Publisher columns and the comment's content columns follow, then a non-null _status
 * defaulting to 0 and a failure job id.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class SpaceCommentsTable extends Table {

    @Override
    public String getTableName() {
        return "_space_comments";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.primaryKeyColumn("_id", ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_replied_msg_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_create_time", ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_floor", ColumnType.INTEGER, String.valueOf(-1)));
        PublisherTable wView = new PublisherTable();
        wView.defineColumns(columns);
        // The content columns come from createCommentExtras, which subclasses can override to
        // change them without redefining the rest of the schema.
        createCommentExtras().defineColumns(columns);
        columns.add(SqlUtils.notNullColumnWithDefault("_status", ColumnType.INTEGER, String.valueOf(0)));
        columns.add(SqlUtils.columnSql("_fail_job_id", ColumnType.TEXT));
    }

    /**
     * Returns a new MsgContentTable on each call, with its replied option switched on.
     */
    protected MsgContentTable createCommentExtras() {
        return new MsgContentTable(true).setReplied(true);
    }
}
