/*
 * Builds SQL text for table definitions. This covers column fragments with optional primary key,
 * autoincrement, NOT NULL and DEFAULT clauses, a composite primary-key clause, the full CREATE
 * TABLE statement, and ALTER TABLE statements for columns added after a given schema version. The
 * column helpers funnel into buildColumnSql or columnSqlWithNotNull, which append their clauses in
 * a fixed order. Table supplies the name and the column lists.
 */
package com.teltano.loochadroid.utils;

import android.text.TextUtils;

import com.teltano.loochadroid.database.table.Table;

import java.util.ArrayList;
import java.util.List;

public class SqlUtils {

    public static String columnSql(String columnName, Table.ColumnType columnType) {
        return columnSqlWithDefault(columnName, columnType, null);
    }

    /**
     * 指定非primary和not null的定义
     */
    public static String columnSqlWithDefault(String columnName, Table.ColumnType columnType, String defaultVal) {
        return columnSqlWithFlags(columnName, columnType, false, false, defaultVal);
    }

    public static String autoIncrementPrimaryKey(String columnName) {
        // Passes both flags because AUTOINCREMENT is written only after PRIMARY KEY; the result
        // ends with a trailing space after AUTOINCREMENT.
        return buildColumnSql(columnName, Table.ColumnType.INTEGER, true, true, false, null);
    }

    public static String primaryKeyColumn(String columnName, Table.ColumnType columnType) {
        return columnSqlWithFlags(columnName, columnType, true, false, null);
    }

    public static String notNullColumn(String columnName, Table.ColumnType columnType) {
        return columnSqlWithFlags(columnName, columnType, false, true, null);
    }

    public static String notNullColumnWithDefault(String columnName, Table.ColumnType columnType, String defaultVal) {
        return columnSqlWithFlags(columnName, columnType, false, true, defaultVal);
    }

    public static String columnSqlWithFlags(String columnName, Table.ColumnType columnType, boolean primary, boolean notnull, String defaultVal) {
        return buildColumnSql(columnName, columnType, primary, false, notnull, defaultVal);
    }

    public static String compositePrimaryKey(String... keyColumnNames) {
        // Only two or more names produce a clause, and zero or one gives "". For ("a", "b") the
        // result is " PRIMARY KEY (a,b)" with a leading space, a table constraint that goes after
        // the column definitions.
        if (keyColumnNames != null && keyColumnNames.length > 1) {
            StringBuffer buff = new StringBuffer();
            buff.append(" PRIMARY KEY");
            buff.append(" (");
            buff.append(TextUtils.join(",", keyColumnNames));
            buff.append(")");
            return buff.toString();
        }
        return "";
    }

    public static String buildColumnSql(String columnName, Table.ColumnType columnType, boolean primary, boolean autoIncrement, boolean notnull, String defaultVal) {
        StringBuffer buff = new StringBuffer();
        buff.append(columnName);
        buff.append(" ");
        // The type text is whatever the enum's toString() returns.
        buff.append(columnType.toString());
        if (primary) {
            buff.append(" PRIMARY KEY");
            // autoIncrement is ignored unless primary is set.
            if (autoIncrement) {
                buff.append(" AUTOINCREMENT ");
            }
        }

        if (notnull) {
            buff.append(" NOT NULL");
        }

        // The default is inserted verbatim, so a text default must already include its own quotes;
        // null or empty omits the clause.
        if (!TextUtils.isEmpty(defaultVal)) {
            buff.append(" DEFAULT ");
            buff.append(defaultVal);
        }

        return buff.toString();
    }

    public static String createTableSql(Table table) {
        StringBuffer buf = new StringBuffer();
        buf.append("CREATE TABLE ").append(table.getTableName()).append(" (");
        ArrayList<String> clms = new ArrayList<>();
        // defineColumns fills the list, and each entry becomes one comma-separated item inside the
        // parentheses.
        table.defineColumns(clms);
        buf.append(TextUtils.join(",", clms.toArray()));
        buf.append(");");
        return buf.toString();
    }

    public static String plainColumn(String columnName, Table.ColumnType columnType) {
        return columnSqlWithNotNull(columnName, columnType, false, null);
    }

    /**
     * Uses the same clause order as buildColumnSql, minus the primary-key part.
     */
    public static String columnSqlWithNotNull(String columnName, Table.ColumnType columnType, boolean notNull, String defaultVal) {
        StringBuffer buff = new StringBuffer();
        buff.append(columnName);
        buff.append(" ");
        buff.append(columnType.toString());

        if (notNull) {
            buff.append(" NOT NULL");
        }

        if (!TextUtils.isEmpty(defaultVal)) {
            buff.append(" DEFAULT ");
            buff.append(defaultVal);
        }

        return buff.toString();
    }


    public static List<String> addColumnSqls(int oldVersion, Table table) {
        // Returns null, not an empty list, when the table reports no new columns for oldVersion,
        // so callers must check before iterating. Otherwise it returns one ALTER TABLE ... ADD
        // COLUMN statement per column, in the order given.
        List<String> sqls = null;
        List<String> columns = table.getNewColumns(oldVersion);
        if (columns != null && !columns.isEmpty()) {
            sqls = new ArrayList<>();
            for (int i = 0; i < columns.size(); i++) {
                String c = columns.get(i);
                StringBuffer buf = new StringBuffer();
                buf.append("ALTER TABLE ").append(table.getTableName()).append(" ADD COLUMN ").append(c).append(";");
                sqls.add(buf.toString());
            }
        }
        return sqls;
    }
}
