/*
 * Advert rows keyed by a long _id, with name, description, icon, redirect, background, an integer
 * _type and a text _users column, all stored as plain columns.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.List;

public class AdvertInfoTable extends Table {

	@Override
	public String getTableName() {
		return "_advert_info";
	}

	/**
	 * Version 3: onUpgrade creates this table only when the stored database version is below 3.
	 */
	@Override
	public int getVersion() {
		return 3;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlUtils.primaryKeyColumn("_id",ColumnType.LONG));
        columns.add(SqlUtils.columnSql("_name", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_description", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_icon", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_redirect", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_background", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_type", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_users", ColumnType.TEXT));
	}

}
