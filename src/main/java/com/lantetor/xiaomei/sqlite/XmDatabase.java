package com.lantetor.xiaomei.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one small database. Each table is named after the bean class it stores, with one
 * column per bean field and an "id" that keeps the insertion order.
 */
class XmDatabase extends SQLiteOpenHelper {
    private static final String NAME = "xiaomei.db";
    private static final int VERSION = 1;

    XmDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table AreaRecordBean (id integer primary key autoincrement, areaRecord text)");
        db.execSQL("create table ScenicRecordBean (id integer primary key autoincrement, scenicRecord text, scenicID text)");
        db.execSQL("create table FootprintBean (id integer primary key autoincrement, positionLatitude text, positionLongitude text)");
        db.execSQL("create table VisitedSpot (id integer primary key autoincrement, spotId text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs one statement; args fill its "?" placeholders and may be null when it has none.
     */
    void execSql(String sql, Object[] args) {
        if (args == null) {
            getWritableDatabase().execSQL(sql);
        } else {
            getWritableDatabase().execSQL(sql, args);
        }
    }
}
