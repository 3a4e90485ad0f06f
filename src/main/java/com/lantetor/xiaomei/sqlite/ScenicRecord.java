/*
 * Keeps the scenic search history in the ScenicRecordBean table. Each row pairs a scenic area's
 * name with its id. insert appends a row, find returns all rows oldest first, and execSql runs
 * other statements on the same database.
 */
package com.lantetor.xiaomei.sqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenic search history (table ScenicRecordBean).
 */
public class ScenicRecord {
    private final XmDatabase database;

    public ScenicRecord(Context context) {
        database = new XmDatabase(context);
    }

    /**
     * All records, oldest first.
     */
    public List<ScenicRecordBean> find() {
        List<ScenicRecordBean> list = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase()
                .rawQuery("select scenicRecord, scenicID from ScenicRecordBean order by id", null);
        try {
            while (cursor.moveToNext()) {
                ScenicRecordBean bean = new ScenicRecordBean();
                bean.setScenicRecord(cursor.getString(0));
                bean.setScenicID(cursor.getString(1));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void insert(ScenicRecordBean bean) {
        // Name and id are bound as two placeholders, and there is no duplicate check.
        database.execSql("insert into ScenicRecordBean (scenicRecord, scenicID) values (?, ?)",
                new Object[]{bean.getScenicRecord(), bean.getScenicID()});
    }

    /**
     * args may be null when the statement has no placeholders.
     */
    public void execSql(String sql, Object[] args) {
        database.execSql(sql, args);
    }
}
