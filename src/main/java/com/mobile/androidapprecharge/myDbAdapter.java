/*
 * Keeps notifications in a local SQLite table. myDbHelper creates tblNotifications in the
 * Notifications database on first open, and myDbAdapter inserts rows, returns cursors over all
 * rows, and deletes by Id. Every call opens the database through the one helper instance, which
 * reuses the database once it is open.
 */
package com.mobile.androidapprecharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class myDbAdapter {
    myDbHelper myhelper;
    public myDbAdapter(Context context)
    {
        myhelper = new myDbHelper(context);
    }
    /**
     * Returns the new row's Id, or -1 if SQLite rejects the row, for example a null title against
     * the NOT NULL column.
     */
    public long insertData(String title, String message,String adddate)
    {
        SQLiteDatabase dbb = myhelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(myDbHelper.Title, title);
        contentValues.put(myDbHelper.Message, message);
        contentValues.put(myDbHelper.Adddate, adddate);
        long id = dbb.insert(myDbHelper.TABLE_NAME, null , contentValues);
        return id;
    }
    public Cursor getData()
    {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String[] columns = {myDbHelper.Id,myDbHelper.Title,myDbHelper.Message,myDbHelper.Adddate};
        // Newest first, since AUTOINCREMENT gives each new row a larger Id.
        String sort = "Id DESC";
        Cursor cursor =db.query(myDbHelper.TABLE_NAME, columns, null, null, null, null, sort);
        // The cursor comes back already on its first row. With no rows, moveToFirst returns false
        // and there is nothing to read. The caller owns the cursor and closes it.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    public Cursor getData2()
    {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String[] columns = {myDbHelper.Id,myDbHelper.Title,myDbHelper.Message,myDbHelper.Adddate};
        // There is no ORDER BY, so SQLite guarantees no row order.
        Cursor cursor =db.query(myDbHelper.TABLE_NAME, columns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    public int delete(String id) {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String[] whereArgs = {id };

        // Returns the number of rows removed, 0 when no row has that Id. The id is bound as an
        // argument rather than joined into the SQL.
        int count = db.delete(myDbHelper.TABLE_NAME, myDbHelper.Id + " = ?", whereArgs);
        return count;
    }
    static class myDbHelper extends SQLiteOpenHelper{
        private static final String DATABASE_NAME = "Notifications";    // Database Name
        private static final String TABLE_NAME = "tblNotifications";   // Table Name
        /**
         * onUpgrade runs only when this number is raised above the version stored in an existing
         * database.
         */
        private static final int DATABASE_Version = 1;    // Database Version
        public static final String Id = "Id";     // Column I (Primary Key)
        public static final String Title = "Title";    //Column II
        public static final String Message= "Message";    // Column III
        public static final String Adddate= "Adddate";    // Column IV
        private Context context;
        private static final String CREATE_TABLE = "create table "+TABLE_NAME
                +"(Id INTEGER PRIMARY KEY AUTOINCREMENT, "+Title+" TEXT NOT NULL, "+Message+" TEXT,"+Adddate+ " DateTime);";
        private static final String DROP_TABLE ="DROP TABLE IF EXISTS "+TABLE_NAME;
        public myDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_Version);
            this.context=context;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // An upgrade drops the table and recreates it empty, so stored notifications are
                // lost.
                db.execSQL(DROP_TABLE);
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
