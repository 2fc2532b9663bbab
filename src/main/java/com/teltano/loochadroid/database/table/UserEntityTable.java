/*
 * Column set for a user: a non-null long _id, name, avatar, an enterprise id and a verification
 * state. VisitorTable copies these columns into its own list, and no key is declared here.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class UserEntityTable extends Table {
    @Override
    public String getTableName() {
        return "_user_entity";
    }

    /**
     * Returns 0, which is not greater than any stored version, so onUpgrade's create check never
     * selects this table.
     */
    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlUtils.notNullColumn("_id", ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_avatar", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_enterprise_id", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_verifyState",ColumnType.TEXT));
    }
}
