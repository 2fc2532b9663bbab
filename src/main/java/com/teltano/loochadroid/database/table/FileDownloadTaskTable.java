/*
 * Declares the _file_download_task table at version 3. It has an auto-increment _id plus
 * downloading user id, URL, file name and image. Upgrade columns and SQL come from the base class
 * defaults.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

public class FileDownloadTaskTable extends Table {

    @Override
    public String getTableName() {
        return "_file_download_task";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.autoIncrementPrimaryKey("_id"));
        columns.add(SqlUtils.columnSql("_download_user_id", TEXT));
        columns.add(SqlUtils.columnSql("_url", TEXT));
        columns.add(SqlUtils.columnSql("_file_name", TEXT));
        columns.add(SqlUtils.columnSql("_image", TEXT));
    }
}
