/*
 * Round-trips animations through GifEncoder and GifDecoder and also compares the first frame with
 * BitmapFactory's decoding of the same bytes. The frames are synthetic: noise draws seeded random
 * levels so each run repeats exactly, and solid fills one colour. Colour checks allow 12 per
 * channel, since encoded pixels come from a reduced palette. The decoder's read results seen here
 * are 0 for a complete file, 1 for broken or cut input and 2 for null input.
 */
package com.draratro.common.quantize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The animation codec: what GifEncoder writes, GifDecoder and the platform's own decoder read back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifCodecTest {

    /**
     * Each pixel takes one of a number of evenly spaced levels v mapped to (v, 255-v, v/2); e.g.
     * 16 levels give steps of 255/15 = 17, so v runs 0, 17, …, 255. levels must be at least 2, or
     * the division by levels-1 throws.
     */
    private static Bitmap noise(int w, int h, int levels, long seed) {
        Random random = new Random(seed);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int v = random.nextInt(levels) * (255 / (levels - 1));
            pixels[i] = Color.rgb(v, 255 - v, v / 2);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap solid(int w, int h, int color) {
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, color);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8, 16) within 12 and leaves alpha
     * unchecked; e.g. red 0x10 against 0x1a differs by 10 and passes.
     */
    private static void assertClose(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 12);
        }
    }

    @Test
    public void framesColoursAndDelayComeBack_alsoThroughThePlatformDecoder() throws Exception {
        // 200x150 of 16 colours at random: long enough that the LZW table fills and is cleared
        Bitmap[] frames = { noise(200, 150, 16, 1), solid(200, 150, Color.RED), noise(200, 150, 16, 2) };
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(200, 150);
        // Ten frames a second is 100 ms a frame, the delay getDelay reports below.
        encoder.setFrameRate(10f);
        encoder.setRepeat(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.start(out, frames[0], frames[1]);
        for (Bitmap frame : frames) {
            assertTrue(encoder.addFrame(frame));
        }
        assertTrue(encoder.finish());
        // finish succeeds only once; the second call returns false.
        assertFalse(encoder.finish());

        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(3, decoder.getFrameCount());
        assertEquals(200, decoder.getWidth());
        assertEquals(150, decoder.getHeight());
        assertEquals(100, decoder.getDelay(2));
        // Index 3 is past the last frame, so the delay is -1 and the frame is null.
        assertEquals(-1, decoder.getDelay(3));
        assertNull(decoder.getFrame(3));
        // BitmapFactory gives only the first frame, so frame 0 alone is compared with it, and
        // exactly rather than within the tolerance.
        Bitmap platform = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        for (int f = 0; f < 3; f++) {
            // Samples every 7th row and 3rd column to keep the nested loops short.
            for (int y = 0; y < 150; y += 7) {
                for (int x = 0; x < 200; x += 3) {
                    assertClose(frames[f].getPixel(x, y), decoder.getFrame(f).getPixel(x, y));
                    if (f == 0) {
                        assertEquals(platform.getPixel(x, y), decoder.getFrame(0).getPixel(x, y));
                    }
                }
            }
        }
    }

    @Test
    public void sizeLimitShrinksFramesAndRefusesTheOneThatWouldPassIt() throws Exception {
        GifEncoder encoder = new GifEncoder();
        encoder.setSize(100, 100);
        encoder.setRepeat(0);
        // A 20000-byte limit; the asserts below expect frames shrunk under 40 pixels square while
        // at least 10 frames still fit.
        encoder.setSizeLimit(20000, 100, 100, 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Noise with 256 levels compresses poorly, so the limit is reached well before 100 frames.
        encoder.start(out, noise(100, 100, 256, 3), noise(100, 100, 256, 4));
        int written = 0;
        // written counts the accepted frames, and the loop stops at the first refusal.
        while (written < 100 && encoder.addFrame(noise(100, 100, 256, written))) {
            written++;
        }
        encoder.finish();
        assertTrue(written >= 10 && written < 100);
        assertTrue(out.size() <= 20000);
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(written, decoder.getFrameCount());
        // A square source stays square when it is shrunk.
        assertTrue(decoder.getWidth() < 40 && decoder.getWidth() == decoder.getHeight());
    }

    @Test
    public void quantizersOfDifferentSizesEachKeepTheirOwnColourCount() {
        // 2000 random three-byte pixels, 6000 bytes, shared by both quantizers so that only the
        // colour count differs.
        byte[] bgr = new byte[3 * 2000];
        new Random(6).nextBytes(bgr);
        NeuQuantizer full = new NeuQuantizer(bgr, bgr.length, 10, 256);
        NeuQuantizer small = new NeuQuantizer(bgr, bgr.length, 10, 16);
        for (NeuQuantizer quantizer : new NeuQuantizer[] { full, small }) {
            quantizer.learn();
            quantizer.unbiasNetwork();
            quantizer.buildNetIndex();
        }
        // The colormap has three bytes per colour: 256 × 3 = 768 and 16 × 3 = 48.
        assertEquals(256 * 3, full.getColormap().length);
        assertEquals(16 * 3, small.getColormap().length);
    }

    @Test
    public void missingBrokenAndCutShortInput() throws Exception {
        // Null input gives 2 without reading anything.
        assertEquals(2, new GifDecoder().read(null));
        GifDecoder garbage = new GifDecoder();
        // Bytes that lack a GIF header give 1 and leave no frames and a width of 0.
        assertEquals(1, garbage.read(new ByteArrayInputStream("not a gif at all".getBytes("US-ASCII"))));
        assertEquals(0, garbage.getFrameCount());
        assertEquals(0, garbage.getWidth());

        GifEncoder encoder = new GifEncoder();
        encoder.setSize(60, 40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.start(out, solid(60, 40, Color.BLUE), solid(60, 40, Color.GREEN));
        encoder.addFrame(solid(60, 40, Color.BLUE));
        // The output length once the first frame is added; the cut below keeps this plus half of
        // what follows, so the second frame is incomplete.
        int firstEnd = out.size();
        encoder.addFrame(noise(60, 40, 16, 5));
        encoder.finish();
        GifDecoder cut = new GifDecoder();
        byte[] bytes = Arrays.copyOf(out.toByteArray(), firstEnd + (out.size() - firstEnd) / 2);
        assertEquals(1, cut.read(new ByteArrayInputStream(bytes)));
        // The frame decoded before the break is kept and can still be fetched.
        assertEquals(1, cut.getFrameCount());
        assertNotNull(cut.getFrame(0));
        assertClose(Color.BLUE, cut.getFrame(0).getPixel(30, 20));
    }
}
