/*
 * Stand-in for the headset system's boundary ("guard") content provider, which these machines
 * lack. It keeps the settings row (guard/1) and the boundary data row (guard/5) in memory, and
 * notifies a change on a row's uri when it is updated, as the system's provider does.
 */
package com.velreren.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GuardProvider extends ContentProvider {
    private final Map<String, Map<String, String>> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        rows.put("/guard/1", newRow("appRequestShow", "sensitivity", "systemRequestShow", "downHeadShow"));
        rows.put("/guard/5", newRow("customizeData", "defaultData", "customizeDepth"));
        return true;
    }

    private static Map<String, String> newRow(String... columns) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String column : columns) {
            row.put(column, null);
        }
        return row;
    }

    /** Answers the projected columns of the row, or all of them for a null projection. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, String> row = rows.get(uri.getPath());
        if (row == null) {
            return null;
        }
        String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        for (String column : columns) {
            builder.add(row.get(column));
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<String, String> row = rows.get(uri.getPath());
        if (row == null) {
            return 0;
        }
        for (String key : values.keySet()) {
            row.put(key, values.getAsString(key));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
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
    public String getType(Uri uri) {
        return null;
    }
}
