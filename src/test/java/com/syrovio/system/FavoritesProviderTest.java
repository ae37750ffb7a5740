/*
 * Exercises the favorites content provider through the application's ContentResolver, and
 * FavoritesSQLiteHelper directly for its schema. Favorites addresses the whole table,
 * Favorites/<id> one row, and Favorites/time the modification-time table. The tests check that an
 * insert replaces a row of the same id and that a row URI combines with a selection. They also
 * check that the time row is read back, that unknown URIs and columns are refused, and that
 * version two and three databases upgrade to four. Each test relies on starting with empty tables,
 * as Robolectric gives each test a new application.
 */
package com.syrovio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The favorites provider as sibling apps reach it, and the schema it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesProviderTest {

    private static final Uri FAVORITES = Uri.parse("content://com.ast.libcommon.sync/Favorites");
    private static final Uri TIME = Uri.parse("content://com.ast.libcommon.sync/Favorites/time");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Row for the main table; _TEMP_ is fixed at 120 so the tests vary only the id and _TONE_.
     */
    private static ContentValues favorite(int id, int tone) {
        ContentValues values = new ContentValues();
        values.put("_ID", id);
        values.put("_TONE_", tone);
        values.put("_TEMP_", 120);
        return values;
    }

    /**
     * Row for the time table, which is keyed by _TIME_ID_ rather than _ID.
     */
    private static ContentValues time(int id, long time) {
        ContentValues values = new ContentValues();
        values.put("_TIME_ID_", id);
        values.put("_TIME_", time);
        return values;
    }

    /**
     * Returns the _ID values the query yields, sorted by _ID so tests can compare against fixed
     * lists; the array is sized from getCount() and filled row by row, giving an empty list when
     * nothing matches.
     */
    private List<Integer> ids(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, new String[]{"_ID"}, selection, args, "_ID")) {
            Integer[] ids = new Integer[cursor.getCount()];
            for (int row = 0; cursor.moveToNext(); row++)
                ids[row] = cursor.getInt(0);
            return Arrays.asList(ids);
        }
    }

    private static Uri favorite(int id) {
        return Uri.withAppendedPath(FAVORITES, String.valueOf(id));
    }

    @Test
    public void insertReturnsTheRowPathAndReplacesARowOfTheSameId() {
        // The returned URI is relative, Favorites/7, not the full content URI; the second insert
        // with id 7 replaces the first, so one row with tone 5 remains.
        assertEquals(Uri.parse("Favorites/7"), resolver.insert(FAVORITES, favorite(7, 1)));
        resolver.insert(FAVORITES, favorite(7, 5));

        try (Cursor cursor = resolver.query(FAVORITES, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(5, cursor.getInt(cursor.getColumnIndex("_TONE_")));
        }
    }

    @Test
    public void queryUpdateAndDeleteOnTheTableAndOneRow() {
        // Ids 1 to 4 get tone id % 2: rows 1 and 3 have tone 1, and rows 2 and 4 have tone 0.
        for (int id = 1; id <= 4; id++)
            resolver.insert(FAVORITES, favorite(id, id % 2));

        assertEquals(Arrays.asList(1, 2, 3, 4), ids(FAVORITES, null));
        assertEquals(Arrays.asList(1, 3), ids(FAVORITES, "_TONE_=?", "1"));
        // A row URI narrows the query to that id, and a selection must also hold: row 3 has tone
        // 1, so asking for tone 0 there yields nothing.
        assertEquals(Arrays.asList(3), ids(favorite(3), null));
        assertEquals(Arrays.asList(), ids(favorite(3), "_TONE_=?", "0"));

        ContentValues tone = new ContentValues();
        tone.put("_TONE_", 9);
        // Row 2 has tone 0, so its row URI with tone=1 matches nothing, and without the selection
        // it updates row 2. On the table URI, tone=1 matches rows 1 and 3. Afterwards rows 1, 2
        // and 3 all have tone 9.
        assertEquals(0, resolver.update(favorite(2), tone, "_TONE_=?", new String[]{"1"}));
        assertEquals(1, resolver.update(favorite(2), tone, null, null));
        assertEquals(2, resolver.update(FAVORITES, tone, "_TONE_=?", new String[]{"1"}));
        assertEquals(Arrays.asList(1, 2, 3), ids(FAVORITES, "_TONE_=9"));

        // Row 4 still has tone 0, so the first delete finds nothing and the second removes it.
        assertEquals(0, resolver.delete(favorite(4), "_TONE_=?", new String[]{"9"}));
        assertEquals(1, resolver.delete(favorite(4), null, null));
        assertEquals(1, resolver.delete(FAVORITES, "_ID=?", new String[]{"1"}));
        assertEquals(Arrays.asList(2, 3), ids(FAVORITES, null));
        // The row id is combined with the whole selection, not just its first term: although row 3
        // matches _ID=3, only row 2 is touched, giving a count of 1 for both update and delete.
        assertEquals(1, resolver.update(favorite(2), tone, "_ID=? OR _TONE_=?", new String[]{"3", "9"}));
        assertEquals(1, resolver.delete(favorite(2), "_ID=? OR _TONE_=?", new String[]{"3", "9"}));
        // Only row 3 is left at this point, so clearing the table deletes one row.
        assertEquals(1, resolver.delete(FAVORITES, null, null));
    }

    @Test
    public void modificationTimeIsReadFromRowZeroOnly() {
        // Inserts into the time table return the relative URI Favorites/time, which carries no row
        // id.
        assertEquals(Uri.parse("Favorites/time"), resolver.insert(TIME, time(0, 100)));
        resolver.insert(TIME, time(1, 200));
        ContentValues later = new ContentValues();
        later.put("_TIME_", 300);
        assertEquals(1, resolver.update(TIME, later, "_TIME_ID_=?", new String[]{"0"}));

        // Rows 0 and 1 both exist, yet the query returns a single row, the one with _TIME_ID_ 0,
        // now holding 300.
        try (Cursor cursor = resolver.query(TIME, new String[]{"_TIME_"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(300, cursor.getLong(0));
        }
        // The time table accepts no delete through the provider.
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(TIME, null, null));
    }

    @Test
    public void unknownUrisAndColumnsAreRefused() {
        // An unregistered path under the same authority fails for every operation. So does a
        // projection naming a column absent from the table, including _TIME_, which lives only in
        // the time table.
        Uri unknown = Uri.parse("content://com.ast.libcommon.sync/Other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, favorite(1, 1)));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, favorite(1, 1), null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(FAVORITES, new String[]{"_ID", "_NAME_"}, null, null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(FAVORITES, new String[]{"_ID", "_TIME_"}, null, null, null));
    }

    /**
     * Column names come from a query over the table, so this works even when the table has no
     * rows.
     */
    private static List<String> columns(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            return Arrays.asList(cursor.getColumnNames());
        }
    }

    @Test
    public void newDatabaseHasSchemaFour() {
        // A freshly created database reports version four. containsAll tolerates further favorites
        // columns, while the time table must have exactly these two columns in this order.
        SQLiteDatabase db = new FavoritesSQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(4, db.getVersion());
        assertTrue(columns(db, "favorites").containsAll(
                Arrays.asList("_ID", "_ACTION_", "_MOD_TIME_", "_TEMP_", "_TONE_", "_EXTRADATA_")));
        assertEquals(Arrays.asList("_TIME_ID_", "_TIME_"), columns(db, "favorites_modification_time"));
        db.close();
    }

    @Test
    public void versionTwoAndThreeDatabasesUpgradeKeepingTheirRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Schemas of versions two and three, indexed by version - 2: version three adds _ACTION_
        // and _MOD_TIME_, and neither has _EXTRADATA_ or the time table.
        String[] oldTables = {
                "CREATE TABLE favorites(_ID INTEGER PRIMARY KEY, _TEMP_ INTEGER, _TONE_ INTEGER)",
                "CREATE TABLE favorites(_ID INTEGER PRIMARY KEY, _ACTION_ INTEGER, _MOD_TIME_ INTEGER, _TEMP_ INTEGER, _TONE_ INTEGER)"};
        for (int version = 2; version <= 3; version++) {
            // Each round starts from a deleted database so the helper opens the hand-built old
            // file.
            context.deleteDatabase(FavoritesSQLiteHelper.DATABASE_NAME);
            SQLiteDatabase old = context.openOrCreateDatabase(FavoritesSQLiteHelper.DATABASE_NAME, 0, null);
            old.execSQL(oldTables[version - 2]);
            old.execSQL("INSERT INTO favorites(_ID, _TEMP_, _TONE_) VALUES (7, 120, 3)");
            // Stamping the old version makes the helper upgrade the database to four when it opens
            // it.
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = new FavoritesSQLiteHelper(context).getWritableDatabase();
            assertEquals(4, db.getVersion());
            assertEquals(Arrays.asList("_TIME_ID_", "_TIME_"), columns(db, "favorites_modification_time"));
            // The row inserted before the upgrade survives with id 7 and tone 3, and the new
            // _EXTRADATA_ column is null for it.
            try (Cursor cursor = db.query("favorites", new String[]{"_ID", "_TONE_", "_EXTRADATA_"}, null, null, null, null, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                assertEquals(7, cursor.getInt(0));
                assertEquals(3, cursor.getInt(1));
                assertTrue(cursor.isNull(2));
            }
            db.close();
        }
    }
}
