/*
 * Declares the _file_download table at version 3. It has an auto-increment _id plus URL, status,
 * size, current count and local path. There are no upgrade overrides, so the base class's null
 * results apply.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.LONG;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

public class FileDownloadTable extends Table {

    @Override
    public String getTableName() {
        return "_file_download";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.autoIncrementPrimaryKey("_id"));
        columns.add(SqlUtils.columnSql("_url", TEXT));
        columns.add(SqlUtils.columnSql("_status", TEXT));
        columns.add(SqlUtils.columnSql("_size", LONG));
        // The only NOT NULL column here, so every insert must supply _current.
        columns.add(SqlUtils.notNullColumn("_current", LONG));
        columns.add(SqlUtils.columnSql("_local_path", TEXT));
    }
}
