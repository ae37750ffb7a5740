/*
 * Defines the favorites database: a favorites table keyed by integer id with action,
 * modification-time, TEMP and TONE integer columns and an extra-data blob, plus a table of id and
 * time. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
 * below DATABASE_VERSION, and both leave the same two tables.
 */
package com.syrovio.system;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritesSQLiteHelper extends SQLiteOpenHelper {

    public static String TABLE = "favorites";

    public static String TABLE_MODIFICATION_TIME = "favorites_modification_time";

    public static String ID_COLUMN = "_ID";
    public static String TEMP_COLUMN = "_TEMP_";
    public static String TONE_COLUMN = "_TONE_";
    public static String ACTION = "_ACTION_";
    public static String MOD_TIME = "_MOD_TIME_";
    public static String EXTRA_DATA = "_EXTRADATA_";
    public static String MODIFICATION_TIME_ID_COLUMN = "_TIME_ID_";
    public static String MODIFICATION_TIME_COLUMN = "_TIME_";

    public static String DATABASE_NAME = "favorites.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing files the next time they are
     * opened.
     */
    private static int DATABASE_VERSION = 4;

    public FavoritesSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS lets this statement run on a file that already has the table without
        // failing.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
                + ID_COLUMN + " INTEGER PRIMARY KEY, "
                + ACTION + " INTEGER, "
                + MOD_TIME + " INTEGER, "
                + TEMP_COLUMN + " INTEGER, "
                + TONE_COLUMN + " INTEGER, "
                + EXTRA_DATA + " BLOB );";
        database.execSQL(CREATE_TABLE);
        String CREATE_MODIFICATION_TIME_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MODIFICATION_TIME + "("
                + MODIFICATION_TIME_ID_COLUMN + " INTEGER PRIMARY KEY, "
                + MODIFICATION_TIME_COLUMN + " INTEGER);";
        database.execSQL(CREATE_MODIFICATION_TIME_TABLE);
    }

    /**
     * The blocks chain, because each applies to every version at or below its threshold. A version
     * 2 file gets ACTION and MOD_TIME, then EXTRA_DATA, then the time table, while a version 3
     * file gets only the last two steps. Existing rows receive 1 in the new integer columns and
     * null in EXTRA_DATA.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Adding two more columns to a table
        if (oldVersion <= 2) {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + ACTION + " INTEGER DEFAULT 1");
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + MOD_TIME + " INTEGER DEFAULT 1");
        }
        if (oldVersion <= 3) {
            // Add a column for extra data
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + EXTRA_DATA + " BLOB DEFAULT NULL");
        }
        // Create the modification time table if it is missing
        String CREATE_MODIFICATION_TIME_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MODIFICATION_TIME + "("
                + MODIFICATION_TIME_ID_COLUMN + " INTEGER PRIMARY KEY, "
                + MODIFICATION_TIME_COLUMN + " INTEGER);";
        database.execSQL(CREATE_MODIFICATION_TIME_TABLE);
    }

}
