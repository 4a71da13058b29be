// Stands in for the camera app's modes provider (content://com.velnenor.cameracommon.provider/capturingmodes).
package com.velnenor.cameracommon.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Holds the capturing modes the camera app lists, one row per mode, in the columns add-ons read.
 * Rows are added with insert, listed by query in the given sort column, and changed with update on
 * capturingmodes/&lt;id&gt;; every change is announced to observers of the modes.
 */
public class CapturingModesProvider extends ContentProvider {

    public static final String AUTHORITY = "com.velnenor.cameracommon.provider";

    public static final Uri MODES = Uri.parse("content://" + AUTHORITY + "/capturingmodes");

    static final String[] COLUMNS = {"_id", "package_name", "activity_name", "mode_name",
            "thumbnail_res", "title_res", "subtitle_res", "capturing_mode", "mode_order",
            "visibility_normal", "visibility_oneshot", "visibility_shortcut"};

    private final List<ContentValues> rows = new ArrayList<>();

    private long nextId = 1;

    /** Installs the provider under its authority, as the camera app does on the device, unless it is there. */
    public static CapturingModesProvider register() {
        ContentProvider installed = ShadowContentResolver.getProvider(MODES);
        if (installed instanceof CapturingModesProvider) {
            return (CapturingModesProvider) installed;
        }
        return Robolectric.setupContentProvider(CapturingModesProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<ContentValues> sorted = new ArrayList<>(rows);
        if (sortOrder != null) {
            sorted.sort(Comparator.comparingLong(row -> row.getAsLong(sortOrder)));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : sorted) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = row.get(COLUMNS[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        if (!row.containsKey("mode_order")) {
            row.put("mode_order", rows.size());
        }
        rows.add(row);
        getContext().getContentResolver().notifyChange(MODES, null);
        return ContentUris.withAppendedId(MODES, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        for (ContentValues row : rows) {
            if (row.getAsLong("_id") == id) {
                row.putAll(values);
                getContext().getContentResolver().notifyChange(uri, null);
                return 1;
            }
        }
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
