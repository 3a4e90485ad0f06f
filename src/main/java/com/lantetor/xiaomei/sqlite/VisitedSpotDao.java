/*
 * Keeps the spots played today in the VisitedSpot table. insert appends a spot id, find lists
 * every stored id in insertion order, and execSql runs other statements, such as clearing the
 * table, on the same database.
 */
package com.lantetor.xiaomei.sqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The spots played today (table VisitedSpot).
 */
public class VisitedSpotDao {
    private final XmDatabase database;

    public VisitedSpotDao(Context context) {
        database = new XmDatabase(context);
    }

    public List<VisitedSpot> find() {
        List<VisitedSpot> list = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase()
                .rawQuery("select spotId from VisitedSpot order by id", null);
        try {
            while (cursor.moveToNext()) {
                VisitedSpot bean = new VisitedSpot();
                bean.setSpotId(cursor.getString(0));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void insert(VisitedSpot bean) {
        // Inserting an id twice stores two rows. find then returns two VisitedSpots that are
        // equal, because equality compares spot ids.
        database.execSql("insert into VisitedSpot (spotId) values (?)", new Object[]{bean.getSpotId()});
    }

    public void execSql(String sql, Object[] args) {
        database.execSql(sql, args);
    }
}
