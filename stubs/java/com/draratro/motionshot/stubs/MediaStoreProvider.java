// Stands in for the device's media store (the system ContentProvider of authority "media"), which Robolectric lacks.
package com.draratro.motionshot.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The media store: Images and Video tables (and their, normally empty, thumbnail tables) in an SQLite file
 * (kept across registrations, as the device keeps its store) under
 * content://media/external/{images,video}/{media,thumbnails}[/id]. Insert fills the columns the real
 * store derives from the file (date_added, date_modified, _size, _display_name, bucket_display_name);
 * delete removes the files of the rows it deletes; an image or video row read with a size (what
 * ContentResolver.loadThumbnail, so MediaStore.*.Thumbnails.getThumbnail, asks for) gives a JPEG of
 * the file scaled to fit that size (a video's first frame, decoded by {@link VideoFrames}).
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int IMAGES = 1, IMAGE_ID = 2, VIDEOS = 3, VIDEO_ID = 4, IMAGE_THUMBS = 5, VIDEO_THUMBS = 6;
    private static final String[] TABLES = { null, "images", "images", "video", "video", "thumbnails", "videothumbnails" };

    /**
     * These columns are a subset of the real store's; columns such as relative_path or is_pending
     * do not exist here, so a projection, selection or insert naming them fails with an SQLite
     * error instead of working as on a device.
     */
    private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, description TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    /** Registers the media store as the system does: one provider for authority "media", created and attached. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Only the external volumes are matched; a uri on the internal volume, which the real
        // store serves, throws IllegalArgumentException here.
        for (String volume : new String[] { "external", "external_primary" }) {
            matcher.addURI(AUTHORITY, volume + "/images/media", IMAGES);
            matcher.addURI(AUTHORITY, volume + "/images/media/#", IMAGE_ID);
            matcher.addURI(AUTHORITY, volume + "/video/media", VIDEOS);
            matcher.addURI(AUTHORITY, volume + "/video/media/#", VIDEO_ID);
            matcher.addURI(AUTHORITY, volume + "/images/thumbnails", IMAGE_THUMBS);
            matcher.addURI(AUTHORITY, volume + "/video/thumbnails", VIDEO_THUMBS);
        }
        helper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + MEDIA_COLUMNS + ", orientation INTEGER)");
                db.execSQL("CREATE TABLE video (" + MEDIA_COLUMNS + ", duration INTEGER, resolution TEXT)");
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
                db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown media uri " + uri);
        }
        return code;
    }

    private static boolean isItem(int code) {
        return code == IMAGE_ID || code == VIDEO_ID;
    }

    /** The selection, narrowed to the row a row uri names (its id is the first argument). */
    private String where(Uri uri, String selection) {
        if (!isItem(match(uri))) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        if (!isItem(match(uri))) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLES[code], projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        if (isItem(code)) {
            try (Cursor cursor = query(uri, new String[] { "mime_type" }, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        return code == IMAGES ? "vnd.android.cursor.dir/image" : code == VIDEOS ? "vnd.android.cursor.dir/video" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (isItem(code)) {
            throw new UnsupportedOperationException("Insert into a row uri " + uri);
        }
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        // Only the date, size and name columns are derived from the file; width, height,
        // mime_type, datetaken and duration stay as the caller gave them, whereas the real store's
        // scan reads them from the media itself.
        if (path != null && (code == IMAGES || code == VIDEOS)) {
            File file = new File(path);
            long now = System.currentTimeMillis() / 1000;
            putIfAbsent(row, "date_added", now);
            putIfAbsent(row, "date_modified", file.exists() ? file.lastModified() / 1000 : now);
            putIfAbsent(row, "_size", file.length());
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", file.getName());
            }
            File parent = file.getParentFile();
            if (parent != null && !row.containsKey("bucket_display_name")) {
                row.put("bucket_display_name", parent.getName());
                row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
            }
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[code], null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    private static void putIfAbsent(ContentValues row, String key, long value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        List<String> ids = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        try (Cursor cursor = query(uri, new String[] { "_id", "_data" }, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                files.add(cursor.getString(1));
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String id : ids) {
            db.delete(TABLES[code], "_id=?", new String[] { id });
        }
        for (String path : files) {
            if (path != null) {
                new File(path).delete();
            }
        }
        if (!ids.isEmpty()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return ids.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLES[match(uri)], values, where(uri, selection),
                args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        if (!isItem(match(uri))) {
            throw new FileNotFoundException("Not a media row: " + uri);
        }
        try (Cursor cursor = query(uri, new String[] { "_data" }, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No media row " + uri);
            }
            return new File(cursor.getString(0));
        }
    }

    /**
     * The file is opened in whatever mode is asked, with no permission or ownership check of the
     * kind the real store makes on the calling app.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** With a size in opts (android.content.extra.SIZE), the file's thumbnail; otherwise the file itself. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
            CancellationSignal signal) throws FileNotFoundException {
        Point size = opts == null ? null : (Point) opts.getParcelable("android.content.extra.SIZE");
        if (size == null) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
        File file = fileOf(uri);
        Bitmap source;
        if (match(uri) == VIDEO_ID) {
            source = VideoFrames.firstFrame(file);
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= size.x
                    && bounds.outHeight / (options.inSampleSize * 2) >= size.y) {
                options.inSampleSize *= 2;
            }
            source = BitmapFactory.decodeFile(file.getPath(), options);
        }
        if (source == null) {
            throw new FileNotFoundException("Cannot decode " + file);
        }
        float scale = Math.min(1f, Math.min(size.x / (float) source.getWidth(), size.y / (float) source.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        File out = new File(getContext().getCacheDir(), "media-thumbs/" + uri.getPathSegments().get(1) + "-"
                + ContentUris.parseId(uri) + ".jpg");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                out.length());
    }
}
