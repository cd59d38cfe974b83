/*
 * Keeps the operator and state lists in a local SQLite database at version 1; onCreate makes its
 * tables on first open. Callers empty a table with deleteData, then refill it row by row with
 * insertData. getRecordList returns every row of a table as a cursor, which the caller must close.
 */
package com.allmodulelib.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The lists that the home screen loads: operators (services) and states. */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String sqtable_OperatorList = "OperatorList";
    public static final String sqtable_StateList = "StateList";

    public DatabaseHelper(Context context) {
        super(context, "allmodule.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the ContentValues keys passed to insertData, or that row
        // is not inserted.
        db.execSQL("CREATE TABLE " + sqtable_OperatorList + " (SERVICEID TEXT, SERVICENAME TEXT, SMSCODE TEXT,"
                + " SERVICETYPE TEXT, SERVICEMODE TEXT, OPERATORID TEXT)");
        db.execSQL("CREATE TABLE " + sqtable_StateList + " (STATEID TEXT, STATENAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteData(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public Cursor getRecordList(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    public void insertData(String table, ContentValues values) {
        getWritableDatabase().insert(table, null, values);
    }
}
