/*
 * Keeps the day's footprints in the FootprintBean table. insert appends one point per row, and
 * find returns all points in the order they were stored, as beans. execSql passes any other
 * statement, such as one that clears the table, to the same database.
 */
package com.lantetor.xiaomei.sqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The footprints of the day (table FootprintBean).
 */
public class Footprint {
    private final XmDatabase database;

    public Footprint(Context context) {
        database = new XmDatabase(context);
    }

    /**
     * All footprints in the order they were made.
     */
    public List<FootprintBean> find() {
        List<FootprintBean> list = new ArrayList<>();
        // Column 0 is latitude and column 1 is longitude, in the select order. Ordering by id
        // keeps the path's sequence.
        Cursor cursor = database.getReadableDatabase()
                .rawQuery("select positionLatitude, positionLongitude from FootprintBean order by id", null);
        try {
            while (cursor.moveToNext()) {
                FootprintBean bean = new FootprintBean();
                bean.setPositionLatitude(cursor.getString(0));
                bean.setPositionLongitude(cursor.getString(1));
                list.add(bean);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    public void insert(FootprintBean bean) {
        // Coordinates are stored as the text they hold, and nulls are stored as NULL.
        database.execSql("insert into FootprintBean (positionLatitude, positionLongitude) values (?, ?)",
                new Object[]{bean.getPositionLatitude(), bean.getPositionLongitude()});
    }

    public void execSql(String sql, Object[] args) {
        database.execSql(sql, args);
    }
}
