/*
 * Robolectric tests of the gallery as a user reaches it: the record screen's video button or album
 * thumbnail opens ImageGridActivity, a grid click opens VideoImportActivity or ImagePagerActivity,
 * and the pager's share and delete buttons act on files and media store rows. The helpers write
 * real media (H.264 MP4 through jcodec, JPEG through Bitmap.compress, GIF through the app's
 * GifEncoder) and insert rows through the content resolver, so the screens read them as they would
 * on a device. Tests that save images call MediaStoreProvider.register() first. Pixel checks use
 * thresholds such as above 200, so lossy encoding still passes, and idleUntil drains the main
 * looper for results that arrive later.
 */
package com.draratro.motionshot.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.common.quantize.GifEncoder;
import com.draratro.motionshot.AppStart;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.stubs.MediaStoreProvider;
import com.draratro.motionshot.video.VideoImportActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real pixel data to Bitmap.compress, getPixel and Canvas drawing,
 * which the colour assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** A 64x48 H.264 MP4 of one colour, put in the media store as the camera app would. */
    private static Uri deviceVideo(String name, int rgb, long dateAdded) throws Exception {
        // The file goes under the public DCIM folder, and the row's _data points at it, so
        // whatever reads the row can open the file.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        // Ten frames per second, so the five frames below make half a second of video.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        // A single RGB plane holds the colour as interleaved bytes, three per pixel, which is why
        // the loop steps by 3.
        Picture picture = Picture.create(64, 48, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        for (int i = 0; i < data.length; i += 3) {
            // The channel values are stored shifted down by 128, so a channel of 255 is written as
            // 127 and a channel of 0 as -128.
            data[i] = (byte) (Color.red(rgb) - 128);
            data[i + 1] = (byte) (Color.green(rgb) - 128);
            data[i + 2] = (byte) (Color.blue(rgb) - 128);
        }
        for (int i = 0; i < 5; i++) {
            encoder.encodeNativeFrame(picture);
        }
        // finish() completes the file before its row is inserted, so the file is whole by the time
        // the gallery can see it.
        encoder.finish();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("mime_type", "video/mp4");
        // date_added sets the order in the first test: the row with 200 is listed before the row
        // with 100.
        values.put("date_added", dateAdded);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static Bitmap filled(int color) {
        // Every test image is 40 by 30, so (20, 15) is its centre and a width of 40 tells a
        // decoded test image apart.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Saves a JPEG or a two-frame GIF into Pictures/MOTION_SHOT and the media store, as the editor does. */
    private static File saved(String name, long modified) throws Exception {
        File file = new File(StorageDirs.getPicturesAppDir(RuntimeEnvironment.getApplication()), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".gif")) {
                GifEncoder encoder = new GifEncoder();
                encoder.setSize(40, 30);
                encoder.setFrameRate(10);
                encoder.setRepeat(0);
                // The GIF's frames are red and then blue; the pager test later checks frame 0 for
                // red and frame 1 for blue at the centre.
                encoder.start(out, filled(Color.RED), filled(Color.BLUE));
                encoder.addFrame(filled(Color.RED));
                encoder.addFrame(filled(Color.BLUE));
                encoder.finish();
            } else {
                filled(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The grid lists the folder's files newest first by this time; the last test shows that
        // files without a media row are listed too.
        file.setLastModified(modified);
        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("mime_type", name.endsWith(".gif") ? "image/gif" : "image/jpeg");
        // datetaken takes the same value as the file time, so the row and the file agree on age.
        values.put("datetaken", modified);
        values.put("_data", file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Polls for about five seconds, 200 rounds of 25 ms, running queued main-looper work each
     * round so that results posted from other threads get delivered. The final assertion fails the
     * test if the condition never held.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The record screen's album thumbnail, resolved the way the system resolves its intent. */
    private static ImageGridActivity albumFromRecordScreen() throws Exception {
        // Resolving the clicked intent through the package manager checks that the intent itself
        // leads to ImageGridActivity; the grid is then built from that same intent.
        Activity record = AppStart.launch();
        View album = record.findViewById(R.id.relativeLayoutAlbumThumb);
        assertEquals(View.VISIBLE, album.getVisibility());
        album.performClick();
        Intent view = shadowOf(record).getNextStartedActivity();
        ActivityInfo target = record.getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(ImageGridActivity.class.getName(), target.name);
        return Robolectric.buildActivity(ImageGridActivity.class, view).setup().get();
    }

    private static ImagePagerActivity openPage(ImageGridActivity grid, int position) {
        shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(position);
        // peek leaves the request queued, so the delete test can still take it with
        // getNextStartedActivityForResult and return the pager's result to the grid.
        Intent open = shadowOf(grid).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
    }

    /**
     * Both events fall at y = 100 with the down event at x = 100; the up event lands 10 ms later
     * at upX. In the header test, upX 102 (a 2-pixel move) toggles the header, while 300 (a
     * 200-pixel move) leaves it as it was.
     */
    private static void tap(View view, float upX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, upX, 100, 0));
    }

    @Test
    public void videoButtonListsDeviceVideosNewestFirstAndOpensTheImport() throws Exception {
        // The record screen is launched before either video exists, so the list must be read when
        // the button is clicked.
        Activity record = AppStart.launch();
        deviceVideo("older.mp4", Color.RED, 100);
        Uri newer = deviceVideo("newer.mp4", Color.BLUE, 200);

        record.findViewById(R.id.imageViewVideo).performClick();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.gridview);
        assertEquals(2, gridView.getAdapter().getCount());
        // Cell 0 must be the blue video, whose date_added of 200 beats 100; a centre that is
        // mostly blue and barely red proves both the order and the thumbnail.
        View cell = gridView.getAdapter().getView(0, null, gridView);
        Bitmap thumb = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageViewGalleryItemGridImage))
                .getDrawable()).getBitmap();
        int center = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
        assertTrue(Color.blue(center) > 200 && Color.red(center) < 50);

        shadowOf(gridView).performItemClick(0);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoImportActivity.class.getName(), open.getComponent().getClassName());
        // The import screen gets the media store uri as a string extra named "uri".
        assertEquals(newer.toString(), open.getStringExtra("uri"));
    }

    @Test
    public void albumThumbnailOpensTheGridAndThePagerPlaysGifsAndTogglesItsHeader() throws Exception {
        MediaStoreProvider.register();
        saved("still.jpg", 1000000L);
        saved("moving.gif", 2000000L);
        ImageGridActivity grid = albumFromRecordScreen();

        GridView gridView = (GridView) grid.findViewById(R.id.gridview);
        // moving.gif (modified at 2000000) is newer than still.jpg (1000000), so only cell 0 shows
        // the GIF badge.
        assertEquals(2, gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, gridView.getAdapter().getView(0, null, gridView)
                .findViewById(R.id.imageViewGalleryItemGridGifIcon).getVisibility());
        assertEquals(View.GONE, gridView.getAdapter().getView(1, null, gridView)
                .findViewById(R.id.imageViewGalleryItemGridGifIcon).getVisibility());

        ImagePagerActivity pager = openPage(grid, 0);
        assertEquals(2, pager.pager.getAdapter().getCount());
        GifView gifView = (GifView) pager.pager.findViewById(R.id.gifview);
        // The GIF is loaded away from the main thread; the test waits until a decoder exists and
        // loading has finished.
        idleUntil(() -> gifView.decoder != null && !gifView.loading);
        assertEquals(2, gifView.decoder.getFrameCount());
        Bitmap screen = Bitmap.createBitmap(gifView.getWidth(), gifView.getHeight(), Bitmap.Config.ARGB_8888);
        gifView.draw(new Canvas(screen));
        int drawn = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
        // Either frame may be showing when the view draws, so the centre may be red or blue.
        assertTrue(Color.red(drawn) > 200 || Color.blue(drawn) > 200);
        assertTrue(Color.red(gifView.decoder.getFrame(0).getPixel(20, 15)) > 200);
        assertTrue(Color.blue(gifView.decoder.getFrame(1).getPixel(20, 15)) > 200);

        pager.pager.setCurrentItem(1);
        ImageView still = (ImageView) pager.pager.findViewById(R.id.image);
        // The wait ends once the decoded 40-pixel-wide JPEG is on the page, not just any drawable.
        idleUntil(() -> {
            Drawable d = still.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
        });
        Bitmap shown = ((BitmapDrawable) still.getDrawable()).getBitmap();
        assertTrue(Color.green(shown.getPixel(20, 15)) > 200);

        View header = pager.findViewById(R.id.frameLayoutCommonActionBar);
        // The 200-pixel move does not count as a tap, so the header is still visible; each 2-pixel
        // tap after that flips it.
        tap(pager.pager, 300);
        assertEquals(View.VISIBLE, header.getVisibility());
        tap(pager.pager, 102);
        assertEquals(View.INVISIBLE, header.getVisibility());
        tap(pager.pager, 102);
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void deleteFromThePagerRemovesRowAndFileAndTheGridComesBackWithoutIt() throws Exception {
        MediaStoreProvider.register();
        File still = saved("still.jpg", 1000000L);
        File gif = saved("moving.gif", 2000000L);
        ImageGridActivity grid = albumFromRecordScreen();
        // Position 1 is still.jpg, the older file, so the delete must leave the GIF and its row.
        ImagePagerActivity pager = openPage(grid, 1);

        pager.findViewById(R.id.imageViewCommonDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button queued before the file, rows and toast are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(still.exists());
        try (Cursor rows = pager.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_data" }, null, null, null)) {
            // One row is left, the GIF's, so only the deleted image's row went.
            assertEquals(1, rows.getCount());
        }
        assertEquals(pager.getString(R.string.gallery_deleted_file),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString());
        assertTrue(pager.isFinishing());

        Intent request = shadowOf(grid).getNextStartedActivityForResult().intent;
        // The pager's result code and intent go back to the grid as an activity result; the grid
        // then finishes and starts a new grid, which must list only the GIF.
        shadowOf(grid).receiveResult(request, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.isFinishing());
        ImageGridActivity again = Robolectric.buildActivity(ImageGridActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals(1, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("file://" + gif.getPath(), again.imagePaths[0]);
    }

    /** An installed app that takes shared images. */
    private static ComponentName sendApp(String pkg, String label) throws Exception {
        ComponentName sender = new ComponentName(pkg, pkg + ".Compose");
        ActivityInfo info = new ActivityInfo();
        info.packageName = sender.getPackageName();
        info.name = sender.getClassName();
        info.exported = true;
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sender, filter);
        return sender;
    }

    @Test
    public void shareFromThePagerSendsTheMediaStoreUriToTheChosenApp() throws Exception {
        MediaStoreProvider.register();
        File still = saved("still.jpg", 1000000L);
        ComponentName sender = sendApp("org.example.mail", "Mail");

        ImagePagerActivity pager = openPage(albumFromRecordScreen(), 0);
        pager.findViewById(R.id.imageViewCommonShare).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The one app that can take the image shows up in the dialog's left slot under its label.
        assertEquals("Mail", ((TextView) dialog.findViewById(R.id.textViewLeft)).getText().toString());
        dialog.findViewById(R.id.linearLayoutLeft).performClick();

        Intent send = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(sender, send.getComponent());
        assertEquals("image/jpeg", send.getType());
        // The stream is a content uri, not a file path; querying it must give back the saved
        // file's path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor row = pager.getContentResolver().query(stream, new String[] { "_data" }, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(still.getPath(), row.getString(0));
        }
    }

    @Test
    public void shareToTheSizeLimitedAppOfAnImageRemovedMeanwhileShowsTheSaveError() throws Exception {
        MediaStoreProvider.register();
        File gif = saved("moving.gif", 2000000L);
        // This package is the size-limited target the test name refers to.
        sendApp("com.tumblr", "Tumblr");
        ImagePagerActivity pager = openPage(albumFromRecordScreen(), 0);
        pager.findViewById(R.id.imageViewCommonShare).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The GIF's row is deleted after the dialog is open but before a choice is made, so the
        // share has to deal with an image whose row is gone.
        pager.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[] { gif.getPath() });

        dialog.findViewById(R.id.linearLayoutLeft).performClick();
        // The error toast appears only after later main-looper work, so the test waits for it.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(pager.getString(R.string.edit_save_error_title),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString());
    }

    /** The media store, keeping each cursor it gives out. */
    public static class KeptCursorsStore extends MediaStoreProvider {
        /**
         * Static, so the cursors from the grid built later can be inspected after it was created.
         */
        static final java.util.List<Cursor> given = new java.util.ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor is recorded as it is returned, which lets the test check afterwards that
            // the activity closed every cursor it was given.
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            given.add(cursor);
            return cursor;
        }
    }

    private static File junk(File dir, String name, long modified) throws Exception {
        // The file holds text bytes and gets a chosen time but no media row, so it exists only on
        // disk.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void gridTakesOnlySavedJpegAndGifNewestFirstAndUsesAVideosThumbnailRow() throws Exception {
        MediaStoreProvider.register();
        File older = saved("older.jpeg", 1000000L);
        File newer = saved("newer.JPG", 3000000L);
        // other.png is the newest file, yet the grid must leave it out; the upper-case .JPG is
        // still accepted.
        junk(older.getParentFile(), "other.png", 5000000L);
        ImageGridActivity grid = albumFromRecordScreen();
        assertEquals(java.util.Arrays.asList("file://" + newer.getPath(), "file://" + older.getPath()),
                java.util.Arrays.asList(grid.imagePaths));
        // Clicking the menu header finishes the grid.
        grid.findViewById(R.id.linearLayoutCommonMenuHeader).performClick();
        assertTrue(grid.isFinishing());

        Uri video = deviceVideo("clip.mp4", Color.RED, 100);
        File thumb = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip.jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            filled(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", thumb.getPath());
        // The thumbnail row is tied to the video by the numeric id at the end of the video's uri,
        // as a MINI_KIND thumbnail.
        row.put("video_id", Long.parseLong(video.getLastPathSegment()));
        row.put("kind", MediaStore.Video.Thumbnails.MINI_KIND);
        grid.getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, row);
        // Swapping in the recording provider before the video grid is built captures each cursor
        // that grid opens.
        Robolectric.setupContentProvider(KeptCursorsStore.class, MediaStoreProvider.AUTHORITY);
        ImageGridActivity videos = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent().putExtra("mode", "video")).setup().get();
        assertEquals("file://" + thumb.getPath(), videos.imagePaths[0]);
        // Exactly two cursors are opened: one for the videos and one for the thumbnail row.
        assertEquals(2, KeptCursorsStore.given.size()); // the videos and the one's thumbnail row, both closed
        for (Cursor cursor : KeptCursorsStore.given) {
            assertTrue(cursor.isClosed());
        }
        GridView gridView = (GridView) videos.findViewById(R.id.gridview);
        ImageView cell = (ImageView) gridView.getAdapter().getView(0, null, gridView)
                .findViewById(R.id.imageViewGalleryItemGridImage);
        // The test waits for the CENTER_CROP scale type before reading the cell's bitmap.
        idleUntil(() -> cell.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        // A green centre shows the grid drew the stored thumbnail rather than a frame of the red
        // video.
        assertTrue(Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
    }

    @Test
    public void pagerShowsErrorsForUndecodableFilesAndLeavesFilesWithoutAMediaRow() throws Exception {
        MediaStoreProvider.register();
        // Modified times of 5000000, 4000000, 3000000 and 2000000 put the pages in the order
        // kept.jpg, broken.jpg, broken.gif, still.gif; the last three have no media row.
        File kept = saved("kept.jpg", 5000000L);
        File dir = kept.getParentFile();
        junk(dir, "broken.jpg", 4000000L);
        junk(dir, "broken.gif", 3000000L);
        File stillGif = new File(dir, "still.gif");
        try (FileOutputStream out = new FileOutputStream(stillGif)) {
            filled(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        stillGif.setLastModified(2000000L);
        ImageGridActivity grid = albumFromRecordScreen();
        // Opening at page 2 makes the pager create pages 1 to 3 around it, the three the loop
        // below inspects.
        ImagePagerActivity pager = openPage(grid, 2);

        // pages 1..3: a broken JPEG, a broken GIF, and a JPEG named .gif (shown as a still)
        java.util.List<GifView> gifs = new java.util.ArrayList<GifView>();
        ImageView image = null;
        // Of those pages the two GIF names have a GifView and broken.jpg has the one plain
        // ImageView.
        for (int i = 0; i < pager.pager.getChildCount(); i++) {
            View page = pager.pager.getChildAt(i);
            if (page.findViewById(R.id.gifview) != null) {
                gifs.add((GifView) page.findViewById(R.id.gifview));
            } else {
                image = (ImageView) page.findViewById(R.id.image);
            }
        }
        ImageView brokenJpeg = image;
        idleUntil(() -> brokenJpeg.getVisibility() == View.GONE && !gifs.get(0).loading && !gifs.get(1).loading);
        assertEquals(pager.getString(R.string.gallery_decoding_error), ((TextView) ((View) brokenJpeg.getParent())
                .findViewById(R.id.errorTextView)).getText().toString());
        // The broken GIF is the one that ended with no bitmap; which child it is does not matter.
        GifView broken = gifs.get(0).bitmap == null ? gifs.get(0) : gifs.get(1);
        GifView still = gifs.get(0).bitmap == null ? gifs.get(1) : gifs.get(0);
        assertEquals(View.GONE, broken.getVisibility());
        assertEquals(View.VISIBLE, ((View) broken.getParent()).findViewById(R.id.errorTextView).getVisibility());
        assertEquals(View.VISIBLE, still.getVisibility());
        // still.gif holds JPEG bytes, yet it is shown as a 40-pixel still in the GIF view.
        assertEquals(40, still.bitmap.getWidth());
        // A further idle is needed before the still page's loading indicator is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ((View) still.getParent()).findViewById(R.id.loading).getVisibility());

        pager.pager.setCurrentItem(3);
        // Page 3 has no media row, so sharing shows the unknown-error toast instead of opening the
        // share dialog.
        pager.findViewById(R.id.imageViewCommonShare).performClick();
        assertEquals(pager.getString(R.string.other_error_unknown),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        pager.findViewById(R.id.imageViewCommonDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting a file without a row leaves it on disk and keeps the pager open.
        assertTrue(stillGif.exists());
        assertFalse(pager.isFinishing());

        pager.pager.setCurrentItem(0);
        pager.findViewById(R.id.imageViewCommonDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(kept.exists());
        assertFalse(pager.isFinishing());
    }
}
