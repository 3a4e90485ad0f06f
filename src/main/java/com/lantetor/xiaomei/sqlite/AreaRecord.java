/*
 * Keeps the area search history in the AreaRecordBean table: insert appends one row per picked
 * area, find reads every row back as beans in insertion order, and execSql runs any other
 * statement on the same database.
 */
package com.lantetor.xiaomei.sqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The area search history (table AreaRecordBean).
 */
public class AreaRecord {
    private final XmDatabase database;

    public AreaRecord(Context context) {
        // Each AreaRecord opens its own helper on the shared database file.
        database = new XmDatabase(context);
    }

    /**
     * All records, oldest first.
     */
    public List<AreaRecordBean> find() {
        List<AreaRecordBean> list = new ArrayList<>();
        // Ordering by the autoincrement id gives oldest first. An empty table gives an empty list.
        Cursor cursor = database.getReadableDatabase()
                .rawQuery("select areaRecord from AreaRecordBean order by id", null);
        try {
            while (cursor.moveToNext()) {
                AreaRecordBean bean = new AreaRecordBean();
                bean.setAreaRecord(cursor.getString(0));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void insert(AreaRecordBean bean) {
        // There is no duplicate check, so picking the same area twice stores two rows.
        database.execSql("insert into AreaRecordBean (areaRecord) values (?)",
                new Object[]{bean.getAreaRecord()});
    }

    public void execSql(String sql, Object[] args) {
        database.execSql(sql, args);
    }
}
