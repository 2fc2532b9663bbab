/*
 * Defines the cached personal-message table. It has a text primary key, per-message counterpart,
 * direction, time, unread and status columns, plus the message-content columns that a configured
 * MsgContentTable adds. Upgrades create lookup indexes for older schemas and add thumbnail and
 * content-type columns according to the previous version.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageTable extends Table {

    @Override
    public String getTableName() {
        return "_personal_messages";
    }

    @Override
    public int getVersion() {
        return 7;
    }

    @Override
    public boolean isLocalOnly() {
        return false;
    }

    /**
     * Marked cache-only, while isLocalOnly is false.
     */
    @Override
    public boolean isCacheOnly() {
        return true;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.primaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_message_type", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_other_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_other_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_other_avatar", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_direction", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_time", ColumnType.LONG));
        columns.add(SqlUtils.columnSqlWithDefault("_unread", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_enterprise_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSqlWithDefault("_conversation_type", ColumnType.INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_conversation_text", ColumnType.TEXT));
        // Appends the shared message-content columns after this table's own; the builder flags
        // decide which optional content columns are included.
        new MsgContentTable(true)
                .setBlobBuffer(true)
                .setThumbDimensions(false)
                .setExtraMcontentType(true)
                .setThumb2(false)
                .defineColumns(columns);
    }

    @Override
    public List<String> getUpgradeSql(int lastVersion) {
        List<String> sqls = new ArrayList<String>();
        // All six indexes are created only when upgrading from a version below 7.
        if (lastVersion < 7) {
            sqls.add("CREATE INDEX _pm_time_index ON _personal_messages (_time);");
            sqls.add("CREATE INDEX _pm_message_id_index ON _personal_messages (_id);");
            sqls.add("CREATE INDEX _pm_other_id_index ON _personal_messages (_other_id);");
            sqls.add("CREATE INDEX _pm_enterprise_id_index ON _personal_messages (_enterprise_id);");
            sqls.add("CREATE INDEX _pm_other_enterprise_id_index ON _personal_messages (_other_id, _enterprise_id);");
            // A composite index over counterpart, enterprise, unread and direction; its leading
            // columns also serve queries filtering on _other_id alone or with _enterprise_id.
            sqls.add("CREATE INDEX _pm_read_id_index ON _personal_messages (_other_id, _enterprise_id, _unread, _direction);");
        }
        return sqls;
    }

    @Override
    public List<String> getNewColumns(int lastVersion) {
        List<String> newColumns = new ArrayList<String>();
        // The two thresholds add up: lastVersion 7 gets all five columns, lastVersion 8 only the
        // three from the second block, and 9 or higher gets none.
        if (lastVersion < 8) {
            newColumns.add(SqlUtils.plainColumn("_thumb_1_w", ColumnType.INTEGER));
            newColumns.add(SqlUtils.plainColumn("_thumb_1_h", ColumnType.INTEGER));
        }
        if (lastVersion < 9) {
            newColumns.add(SqlUtils.plainColumn("_mcontents_type", ColumnType.TEXT));
            newColumns.add(SqlUtils.plainColumn("_video_thumb_1_w", ColumnType.INTEGER));
            newColumns.add(SqlUtils.plainColumn("_video_thumb_1_h", ColumnType.INTEGER));
        }
        return newColumns;
    }
}
