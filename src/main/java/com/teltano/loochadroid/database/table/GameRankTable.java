/*
 * Declares the _game_rank table at version 3. Its columns start with the set another table's
 * definition supplies and then add rank fields. The key is composite over (_id, _type), so one
 * user can hold a row per rank type.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.INTEGER;
import static com.teltano.loochadroid.database.table.Table.ColumnType.LONG;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

/**
 * Game table for reserving game rank info.
 *
 */
public class GameRankTable extends Table {

    @Override
    public String getTableName() {
        return "_game_rank";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // Runs UserEntityTable's definition into the same list first. This class never adds _id,
        // yet the composite key below names it, so it is expected among those columns.
        new UserEntityTable().defineColumns(columns);
        columns.add(SqlUtils.notNullColumn("_type", TEXT));
        columns.add(SqlUtils.columnSql("_school", TEXT));
        columns.add(SqlUtils.columnSqlWithDefault("_gender", INTEGER, "0"));
        columns.add(SqlUtils.columnSql("_birthday", TEXT));
        columns.add(SqlUtils.columnSql("_score", INTEGER));
        columns.add(SqlUtils.columnSql("_update_time", LONG));
        columns.add(SqlUtils.compositePrimaryKey("_id", "_type"));
    }
}
