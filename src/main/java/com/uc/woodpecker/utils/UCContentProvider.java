/*
 * Serves a single-row SQLite table through a content provider; the row holds one version string
 * and an empty icon field, seeded when the database is created. UriMatcher maps three paths under
 * one authority to codes 1 to 3, and query picks the table and columns by that code. query builds
 * the cursor with SQLiteQueryBuilder, loads its rows, and closes the database before returning;
 * insert, delete and update change nothing.
 */
package com.uc.woodpecker.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * 一个只读的ContentProvider，对外提供版本号(ver)和图标数据(icondata)的查询。
 */
public class UCContentProvider extends ContentProvider {
    private static final UriMatcher sUriMatcher;
    /**
     * Created in onCreate and used by every query, so query relies on the provider having been
     * created first.
     */
    public static SQLiteOpenHelper dbHelper = null;

    public final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "UCDataInfo.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created, so the seeded row is inserted
            // once. A changed seed reaches existing installs only through a higher version number,
            // which makes onUpgrade drop and recreate the table, discarding its contents.
            db.execSQL("Create table UCDataInfo(_id integer primary key autoincrement,ver TEXT, icondata TEXT );");
            ContentValues values = new ContentValues();
            values.put("ver", "11.0.0.818");
            values.put("icondata", "");
            db.insert("UCDataInfo", null, values);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(" DROP TABLE IF EXISTS UCDataInfo");
            onCreate(db);
        }
    }

    static {
        dbHelper = null;
        // Unmatched Uris map to -1, which query turns into an IllegalArgumentException.
        UriMatcher uriMatcher = new UriMatcher(-1);
        sUriMatcher = uriMatcher;
        uriMatcher.addURI("com.UCMobile.main.UCContentProvider", "getall", 1);
        sUriMatcher.addURI("com.UCMobile.main.UCContentProvider", "getversion", 2);
        sUriMatcher.addURI("com.UCMobile.main.UCContentProvider", "geticondata", 3);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any Uri.
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] columns = null;
        switch (sUriMatcher.match(uri)) {
            case 1:
                qb.setTables("UCDataInfo");
                // getall passes the caller's projection through, and a null projection selects
                // every column; the other two paths ignore the projection.
                columns = projection;
                break;
            case 2:
                qb.setTables("UCDataInfo");
                columns = new String[]{"ver"};
                break;
            case 3:
                qb.setTables("UCDataInfo");
                columns = new String[]{"icondata"};
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri " + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // selection, selectionArgs and sortOrder come from the caller unchanged, with no grouping
        // or having clause.
        Cursor ret = qb.query(db, columns, selection, selectionArgs, null, null, sortOrder);
        if (ret != null) {
            ret.setNotificationUri(getContext().getContentResolver(), uri);
            // Fill the cursor window now, while the database is still open.
            ret.getCount();
        }
        // Closing before returning relies on getCount above having already loaded the rows into
        // the cursor window.
        db.close();
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
