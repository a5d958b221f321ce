// Stand-in for the phone's contacts provider (part of the host, absent under Robolectric): the
// phone rows the app reads, kept in SQLite. Tests register it for the authority com.android.contacts.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.Arrays;

public class PhoneContactsProvider extends ContentProvider {
    private static final String TABLE = "phones";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No name: the database lives in memory for the life of the provider.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Phone.CONTACT_ID + " INTEGER, " + Phone.DISPLAY_NAME + " TEXT, "
                        + Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER, "
                        + Phone.IS_PRIMARY + " INTEGER DEFAULT 0, "
                        + Phone.TIMES_CONTACTED + " INTEGER DEFAULT 0, "
                        + Phone.SORT_KEY_PRIMARY + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isFilter(Uri uri) {
        return uri.toString().startsWith(Phone.CONTENT_FILTER_URI.toString() + "/");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (isFilter(uri)) {
            // Rows whose name or number contains the text; any given selection must hold too.
            String like = "%" + uri.getLastPathSegment() + "%";
            String filter = "(" + Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?)";
            selection = TextUtils.isEmpty(selection) ? filter : "(" + selection + ") AND " + filter;
            String[] args = selectionArgs == null ? new String[2]
                    : Arrays.copyOf(selectionArgs, selectionArgs.length + 2);
            args[args.length - 2] = like;
            args[args.length - 1] = like;
            selectionArgs = args;
        } else if (!Phone.CONTENT_URI.equals(uri)) {
            // Other data, such as a contact's photo, is not kept here.
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        // The app's sort orders may carry a LIMIT ("times_contacted DESC LIMIT 1"), so the
        // statement is built here rather than through query(..., limit).
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
                + " FROM " + TABLE
                + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        return mHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!Phone.CONTENT_URI.equals(uri)) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Phone.SORT_KEY_PRIMARY)) {
            row.put(Phone.SORT_KEY_PRIMARY, row.getAsString(Phone.DISPLAY_NAME));
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
