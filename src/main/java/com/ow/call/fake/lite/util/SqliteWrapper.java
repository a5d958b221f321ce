package com.ow.call.fake.lite.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.ow.call.fake.lite.Log;

public class SqliteWrapper {
    /**
     * Queries the context's content resolver. A SQLiteException is logged and gives null, so
     * callers must cope with a null cursor.
     */
    public static Cursor query(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (SQLiteException e) {
            Log.e("query " + uri + " failed: " + e);
            return null;
        }
    }
}
