package com.calvetec.batteryAndInternetDataSaver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the connection type (GPRS, WIFI or NONE) that the receivers switch off and on.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME="batteryAndInternetDataSaver.db";
    private static final String TABLE_CONNECTION="connection";
    private static final String COLUMN_TYPE="type";

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE "+TABLE_CONNECTION+" ("+COLUMN_TYPE+" TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Replaces the stored value. Each call closes the database: the receivers make a new helper for
     * every read and write and never close it.
     */
    public void setConnectionType(String connectionType)
    {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(COLUMN_TYPE, connectionType);
        db.beginTransaction();
        try
        {
            db.delete(TABLE_CONNECTION, null, null);
            db.insert(TABLE_CONNECTION, null, values);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
            close();
        }
    }

    /**
     * The stored value, or null while nothing is stored.
     */
    public String getConnectionType()
    {
        Cursor cursor=getReadableDatabase().query(TABLE_CONNECTION, new String[]{COLUMN_TYPE}, null, null, null, null, null);
        try
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
            close();
        }
    }
}
