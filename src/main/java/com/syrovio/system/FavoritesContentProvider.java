/*
 * Exposes two SQLite tables through a content provider: favorites rows under the Favorites path,
 * addressed as a whole or by numeric id, and a modification-time table under Favorites/time.
 * onCreate registers these URI patterns under the authority the subclass supplies, builds identity
 * projection maps for both tables and creates the SQLite helper that query, insert, update and
 * delete then share. Each operation matches the URI, picks the table and any id condition, runs
 * the statement and then notifies the resolver so that cursors watching the URI can refresh.
 */
package com.syrovio.system;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Favorites content provider implementation.
 */
public abstract class FavoritesContentProvider extends ContentProvider {

    /**
     * MIME strings for directory and single-item results; getType returns null instead of either.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/favorites";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/favorite";

    private static final String BASE_PATH = "Favorites";

    /**
     * Match codes returned by uriMatcher that every operation switches on; a URI matching none
     * gives NO_MATCH and so an IllegalArgumentException.
     */
    private static final int FAVORITES = 10;
    private static final int FAVORITE_ID = 20;
    private static final int FAVORITE_MOD_TIME = 40;

    private UriMatcher uriMatcher;

    /**
     * Handed to SQLiteQueryBuilder in strict mode; each key maps to itself, and checkColumns also
     * vets a projection against their key sets.
     */
    private HashMap<String, String> projections;
    private HashMap<String, String> modificationProjections;

    private FavoritesSQLiteHelper database;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = getAuthority();
        uriMatcher.addURI(authority, BASE_PATH, FAVORITES);
        // "/#" matches only an all-digit segment, so Favorites/time falls to the next pattern and
        // never to FAVORITE_ID.
        uriMatcher.addURI(authority, BASE_PATH + "/#", FAVORITE_ID);
        uriMatcher.addURI(authority, BASE_PATH + "/time", FAVORITE_MOD_TIME);
        projections = new HashMap<>();
        projections.put(FavoritesSQLiteHelper.ID_COLUMN, FavoritesSQLiteHelper.ID_COLUMN);
        projections.put(FavoritesSQLiteHelper.TEMP_COLUMN, FavoritesSQLiteHelper.TEMP_COLUMN);
        projections.put(FavoritesSQLiteHelper.TONE_COLUMN, FavoritesSQLiteHelper.TONE_COLUMN);
        projections.put(FavoritesSQLiteHelper.ACTION, FavoritesSQLiteHelper.ACTION);
        projections.put(FavoritesSQLiteHelper.MOD_TIME, FavoritesSQLiteHelper.MOD_TIME);
        projections.put(FavoritesSQLiteHelper.EXTRA_DATA, FavoritesSQLiteHelper.EXTRA_DATA);
        modificationProjections = new HashMap<>();
        modificationProjections.put(FavoritesSQLiteHelper.MODIFICATION_TIME_ID_COLUMN, FavoritesSQLiteHelper.MODIFICATION_TIME_ID_COLUMN);
        modificationProjections.put(FavoritesSQLiteHelper.MODIFICATION_TIME_COLUMN, FavoritesSQLiteHelper.MODIFICATION_TIME_COLUMN);
        // Building the helper does not open the file; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        database = new FavoritesSQLiteHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // We don't type anything
        return null;
    }

    /**
     * Returns authority
     */
    protected abstract String getAuthority();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Check if the caller has requested any unknown column names and throw an
        // exception if they have
        checkColumns(projection);
        SQLiteDatabase sqlDB = database.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case FAVORITES:
                queryBuilder.setTables(FavoritesSQLiteHelper.TABLE);
                // Strict mode with a projection map rejects requested columns that are not keys of
                // the map.
                queryBuilder.setStrict(true);
                queryBuilder.setProjectionMap(projections);
                break;
            case FAVORITE_ID:
                //adding the ID to the original query
                queryBuilder.setTables(FavoritesSQLiteHelper.TABLE);
                queryBuilder.setStrict(true);
                queryBuilder.setProjectionMap(projections);
                // The builder ANDs this with the caller's selection, so Favorites/5 with selection
                // "_TONE_=1" returns only rows where _ID=5 and that selection both hold.
                queryBuilder.appendWhere(FavoritesSQLiteHelper.ID_COLUMN + "=" + uri.getLastPathSegment());
                break;
            case FAVORITE_MOD_TIME:
                queryBuilder.setTables(FavoritesSQLiteHelper.TABLE_MODIFICATION_TIME);
                queryBuilder.setStrict(true);
                queryBuilder.setProjectionMap(modificationProjections);
                // Only the row whose id is 0 can ever come back from the time URI, whatever the
                // caller's selection adds.
                queryBuilder.appendWhere(FavoritesSQLiteHelper.MODIFICATION_TIME_ID_COLUMN + "=" + 0);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * CONFLICT_REPLACE replaces a row whose primary key already exists instead of failing. The
     * returned Uri holds only the base path and row id, with no scheme or authority: new row id 7
     * gives Favorites/7, and a failed insert, which returns -1, gives Favorites/-1. Favorites/<id>
     * is not handled here and throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case FAVORITES:
                long id = sqlDB.insertWithOnConflict(FavoritesSQLiteHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = Uri.parse(BASE_PATH + "/" + id);
                break;
            case FAVORITE_MOD_TIME:
                // The row id is dropped; the fixed Favorites/time Uri is returned instead.
                sqlDB.insertWithOnConflict(FavoritesSQLiteHelper.TABLE_MODIFICATION_TIME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = Uri.parse(BASE_PATH + "/time");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return resultUri;
    }

    /**
     * Deletes from the favorites table only, so Favorites/time throws here. With a null selection
     * on Favorites, every row is removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case FAVORITES:
                rowsDeleted = sqlDB.delete(FavoritesSQLiteHelper.TABLE, selection,
                        selectionArgs);
                break;
            case FAVORITE_ID:
                String id = uri.getLastPathSegment();
                // Without a caller selection, only the id condition applies. Otherwise the two are
                // joined with "and", the caller's part in parentheses, and selectionArgs bind it.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(FavoritesSQLiteHelper.TABLE, FavoritesSQLiteHelper.ID_COLUMN + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete(FavoritesSQLiteHelper.TABLE, FavoritesSQLiteHelper.ID_COLUMN + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Id handling matches delete, but Favorites/time is also accepted and updated with the
     * caller's selection alone, without the id-0 condition that query adds.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case FAVORITES:
                rowsUpdated = sqlDB.update(FavoritesSQLiteHelper.TABLE,
                        values,
                        selection,
                        selectionArgs);
                break;
            case FAVORITE_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(FavoritesSQLiteHelper.TABLE,
                            values,
                            FavoritesSQLiteHelper.ID_COLUMN + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(FavoritesSQLiteHelper.TABLE,
                            values,
                            FavoritesSQLiteHelper.ID_COLUMN + "=" + id
                                    + " and ("
                                    + selection + ")",
                            selectionArgs);
                }
                break;
            case FAVORITE_MOD_TIME:
                rowsUpdated = sqlDB.update(FavoritesSQLiteHelper.TABLE_MODIFICATION_TIME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Listeners are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * A null projection passes. Otherwise all requested names must come from one map:
     * ["_ID","_TONE_"] passes, while ["_ID","_TIME_"] mixes the two tables and throws. The check
     * ignores which URI the columns will be used with.
     */
    private void checkColumns(String[] projection) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            Set<String> availableColumns = projections.keySet();
            Set<String> modificationAvailableColumns = modificationProjections.keySet();
            if (!availableColumns.containsAll(requestedColumns) && !modificationAvailableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }

    }

}
