package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the SpaceTable schema: reports itself spaceless, adds tag, owner-flag, classify,
 * comment-summary and type columns after the inherited ones, and uses TopicImageTable as its
 * content target.
 */
public class TopicTable extends SpaceTable {

    @Override
    public String getTableName() {
        return "_topic";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected boolean isSpaceless() {
        return true;
    }

    @Override
    public void defineColumns(List columns) {
        super.defineColumns(columns);
        columns.add(SqlUtils.columnSql("_tags", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_owner_flags", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_classify", ColumnType.INTEGER));
        columns.add(SqlUtils.columnSql("_summary_comments_buf", ColumnType.TEXT));
        columns.add(SqlUtils.columnSql("_type", ColumnType.INTEGER));
    }

    @Override
    public List<String> getNewColumns(int upgradeVersion) {
        List<String> columns = new ArrayList<String>();
        // _clickcount is offered only for upgrade versions below 9; from 9 on, the list is empty.
        if (upgradeVersion < 9) {
            columns.add(SqlUtils.plainColumn("_clickcount", ColumnType.INTEGER));
        }
        return columns;
    }

    @Override
    protected MsgContentTable getTarget() {
        return newDetailTable();
    }

    /**
     * A fresh instance on each call, through an overridable factory.
     */
    protected TopicImageTable newDetailTable() {
        return new TopicImageTable();
    }

    /**
     * Content column set with its title and photo options switched on in the constructor, so they
     * are in effect when defineColumns runs. It appends _large_image after the inherited columns.
     */
    public static class TopicImageTable extends MsgContentTable {

        public TopicImageTable() {
            setMessageTitle(true);
            setPhoto(true);
        }

        @Override
        public void defineColumns(List<String> columns) {
            super.defineColumns(columns);
            columns.add(SqlUtils.columnSql("_large_image", ColumnType.TEXT));
        }

    }
}
