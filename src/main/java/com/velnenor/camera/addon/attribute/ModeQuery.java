/*
 * Turns the capturing modes provider's rows into ModeEntry objects for a selector, filtered by
 * capture type and visibility, and lets the caller learn of later changes. query reads the whole
 * table sorted by ModeUtils.COLUMN_ORDER and closes its cursor even when a read throws.
 * registerObserver is a separate call, so a caller can query once and then subscribe; the observer
 * given to the constructor is the one it registers. Every column is looked up by name with
 * getColumnIndexOrThrow, so these names must match the provider's schema.
 */
package com.velnenor.camera.addon.attribute;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velnenor.camera.addon.provider.CameraProviderUris;
import com.velnenor.camera.addon.provider.ModeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of the capturing modes provider into ModeEntry objects, in the provider's order.
 * A row is kept when its capturing mode is one of the requested types and its column for one of
 * the requested visibilities (named by ModeVisibility's key) is non-zero.
 */
final class ModeQuery
{
    /**
     * Column names read by query; a column the provider lacks makes getColumnIndexOrThrow throw
     * IllegalArgumentException rather than give a default.
     */
    static final String COLUMN_ID = "_id";

    static final String COLUMN_PACKAGE = "package_name";

    static final String COLUMN_ACTIVITY = "activity_name";

    static final String COLUMN_MODE = "mode_name";

    static final String COLUMN_THUMBNAIL = "thumbnail_res";

    static final String COLUMN_TITLE = "title_res";

    static final String COLUMN_SUBTITLE = "subtitle_res";

    static final String COLUMN_CAPTURING_MODE = "capturing_mode";

    private final ContentResolver resolver;

    /**
     * Only registerObserver uses this; query never touches it.
     */
    private final ContentObserver observer;

    ModeQuery(final ContentResolver resolver, final ContentObserver observer)
    {
        this.resolver = resolver;
        this.observer = observer;
    }

    /**
     * Returns an empty list when the provider is missing.
     */
    final List query(final CapturingModeType[] modes, final ModeVisibility[] visibilities)
    {
        final List list = new ArrayList();
        // With no projection, selection or arguments, every column of every row is fetched, and
        // the filtering is done row by row below.
        final Cursor cursor = this.resolver.query(CameraProviderUris.capturingModesUri, null, null,
                null, ModeUtils.COLUMN_ORDER);
        // ContentResolver.query gives null when the provider cannot be reached, so the caller sees
        // no modes instead of an exception.
        if (cursor == null)
        {
            return list;
        }
        try
        {
            while (cursor.moveToNext())
            {
                // Text that matches no constant, or a null column, gives a null type, which
                // contains matches only if modes itself holds null, so such rows are normally
                // skipped.
                final CapturingModeType type = CapturingModeType.fromString(
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAPTURING_MODE)));
                // The type is checked first, so the visibility columns are read only for matching
                // rows; an empty modes or visibilities array keeps no row.
                if (contains(modes, type) && isVisible(cursor, visibilities))
                {
                    // The three flags are read again, apart from the filter, so an entry records
                    // all of its visibilities, not just the requested ones; the two literal zeros
                    // fill arguments that no column here supplies.
                    list.add(new ModeEntry(
                            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE)),
                            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ACTIVITY)),
                            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MODE)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_THUMBNAIL)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TITLE)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SUBTITLE)),
                            0, 0, type,
                            getFlag(cursor, ModeVisibility.Normal),
                            getFlag(cursor, ModeVisibility.Oneshot),
                            getFlag(cursor, ModeVisibility.Shortcut)));
                }
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
            // partway through the loop.
            cursor.close();
        }
        return list;
    }

    /**
     * From here on every change of the provider's modes reaches the observer.
     */
    final void registerObserver()
    {
        // With notifyForDescendants true, changes notified on child URIs also reach the observer,
        // such as a single mode's id URI updated by ModeUtils.saveModeOrder.
        this.resolver.registerContentObserver(CameraProviderUris.capturingModesUri, true,
                this.observer);
    }

    private static boolean contains(final CapturingModeType[] modes, final CapturingModeType type)
    {
        for (final CapturingModeType mode : modes)
        {
            if (mode == type)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at the first requested visibility whose column is set; e.g. a row with Normal 0 and
     * Shortcut 1 passes for [Normal, Shortcut] but not for [Normal].
     */
    private static boolean isVisible(final Cursor cursor, final ModeVisibility[] visibilities)
    {
        for (final ModeVisibility visibility : visibilities)
        {
            if (getFlag(cursor, visibility))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The column is named by the visibility's key, and any non-zero integer counts as set.
     */
    private static boolean getFlag(final Cursor cursor, final ModeVisibility visibility)
    {
        return cursor.getInt(cursor.getColumnIndexOrThrow(visibility.key)) != 0;
    }
}
