package com.draratro.common.quantize;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/*
 * Writes an animated GIF89a. The global color table is learned by NeuQuantizer from the two
 * bitmaps given to start; every frame is mapped onto it and LZW compressed.
 */
public final class GifEncoder {

    private static final int       maxCodes      = 4096;
    private static final int       hashSize      = 8192;
    private static final int       minCodeSize   = 8;
    private static final int       clearCode     = 1 << minCodeSize;
    private static final int       endCode       = clearCode + 1;

    private int                    width;
    private int                    height;
    private int                    delay;          /* frame delay in 1/100 s */
    private int                    repeat        = -1;  /* -1 writes no loop extension, 0 loops forever */
    private int                    sizeLimit;      /* bytes, 0 for no limit */
    private int                    written;
    private OutputStream           out;
    private NeuQuantizer           quantizer;
    private final ByteArrayOutputStream buffer   = new ByteArrayOutputStream();

    /* LZW string table: key (prefix << 8 | pixel) -> code, open addressing */
    private final int[]            hashKeys      = new int[hashSize];
    private final short[]          hashCodes     = new short[hashSize];
    private final byte[]           block         = new byte[255];
    private int                    blockLength;
    private int                    bitBuffer;
    private int                    bitCount;

    public final void setSize(final int w, final int h) {
        width = w;
        height = h;
    }

    public final void setFrameRate(final float fps) {
        if (fps != 0f) {
            delay = Math.round(100f / fps);
        }
    }

    public final void setRepeat(final int count) {
        repeat = count;
    }

    /*
     * Keeps the file under limit bytes. An LZW code takes at most 12 bits and stands for at least
     * one pixel, so a frame needs at most about 1.5 bytes a pixel: the frame size is scaled down
     * until frameCount frames of w x h fit, and addFrame refuses a frame that would pass the limit.
     */
    public final void setSizeLimit(final int limit, final int w, final int h, final int frameCount) {
        sizeLimit = limit;
        final double scale = Math.sqrt((limit - 1024.0) / frameCount / 1.6 / ((double) w * h));
        if (scale < 1.0) {
            width = Math.max(1, (int) (w * scale));
            height = Math.max(1, (int) (h * scale));
        }
    }

    /*
     * Writes the header, the global color table learned from both bitmaps and the loop extension.
     * No frame is written.
     */
    public final void start(final OutputStream os, final Bitmap first, final Bitmap second) throws IOException {
        final int[] a = getPixels(first);
        final int[] b = getPixels(second);
        final byte[] bgr = new byte[(a.length + b.length) * 3];
        int k = 0;
        for (int i = 0; i < a.length + b.length; i++) {
            final int c = i < a.length ? a[i] : b[i - a.length];
            bgr[k++] = (byte) c;
            bgr[k++] = (byte) (c >> 8);
            bgr[k++] = (byte) (c >> 16);
        }
        quantizer = new NeuQuantizer(bgr, bgr.length, 10, 256);
        quantizer.learn();
        quantizer.unbiasNetwork();
        quantizer.buildNetIndex();
        final byte[] map = quantizer.getColormap();

        buffer.reset();
        writeString("GIF89a");
        writeShort(width);
        writeShort(height);
        buffer.write(0xf7); /* global color table, 8 bits a primary, 256 entries */
        buffer.write(0);    /* background color index */
        buffer.write(0);    /* pixel aspect ratio */
        for (int i = 0; i < map.length; i += 3) {
            buffer.write(map[i + 2]);
            buffer.write(map[i + 1]);
            buffer.write(map[i]);
        }
        if (repeat >= 0) {
            buffer.write(0x21);
            buffer.write(0xff);
            buffer.write(11);
            writeString("NETSCAPE2.0");
            buffer.write(3);
            buffer.write(1);
            writeShort(repeat);
            buffer.write(0);
        }
        out = os;
        written = 0;
        flushBuffer();
    }

    /*
     * Returns false, writing nothing, when the frame would take the file past the size limit.
     */
    public final boolean addFrame(final Bitmap frame) throws IOException {
        final int[] pixels = getPixels(frame);
        final byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            final int c = pixels[i];
            indices[i] = (byte) quantizer.findNearest(c & 0xff, (c >> 8) & 0xff, (c >> 16) & 0xff);
        }

        buffer.reset();
        buffer.write(0x21); /* graphic control extension */
        buffer.write(0xf9);
        buffer.write(4);
        buffer.write(1 << 2); /* disposal: leave in place, no transparency */
        writeShort(delay);
        buffer.write(0);
        buffer.write(0);

        buffer.write(0x2c); /* image descriptor, full frame, global color table */
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        buffer.write(0);
        writeLzw(indices);

        if (sizeLimit > 0 && written + buffer.size() + 1 > sizeLimit) {
            return false;
        }
        flushBuffer();
        return true;
    }

    /*
     * Writes the trailer. False when start was not called or the write failed.
     */
    public final boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3b);
            out.flush();
        } catch (final IOException e) {
            return false;
        } finally {
            out = null;
        }
        return true;
    }

    private int[] getPixels(final Bitmap bitmap) {
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        final int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return pixels;
    }

    private void writeLzw(final byte[] indices) {
        buffer.write(minCodeSize);
        blockLength = 0;
        bitBuffer = 0;
        bitCount = 0;
        Arrays.fill(hashKeys, -1);
        int codeSize = minCodeSize + 1;
        int next = endCode + 1;
        writeCode(clearCode, codeSize);

        int prefix = indices[0] & 0xff;
        for (int i = 1; i < indices.length; i++) {
            final int pixel = indices[i] & 0xff;
            final int key = (prefix << 8) | pixel;
            int slot = (key * 0x9e3779b1) >>> 19;
            while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
                slot = (slot + 1) & (hashSize - 1);
            }
            if (hashKeys[slot] == key) {
                prefix = hashCodes[slot];
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < maxCodes) {
                hashKeys[slot] = key;
                hashCodes[slot] = (short) next;
                /* the decoder, one code behind, widens its codes when it reaches this entry */
                if (next == 1 << codeSize) {
                    codeSize++;
                }
                next++;
            } else {
                writeCode(clearCode, codeSize);
                Arrays.fill(hashKeys, -1);
                codeSize = minCodeSize + 1;
                next = endCode + 1;
            }
            prefix = pixel;
        }
        writeCode(prefix, codeSize);
        /* the decoder adds the entry of the last code before it reads the end code */
        if (next == 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        writeCode(endCode, codeSize);
        if (bitCount > 0) {
            writeBlockByte(bitBuffer);
        }
        if (blockLength > 0) {
            buffer.write(blockLength);
            buffer.write(block, 0, blockLength);
        }
        buffer.write(0); /* block terminator */
    }

    private void writeCode(final int code, final int size) {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeBlockByte(bitBuffer);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeBlockByte(final int b) {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) {
            buffer.write(255);
            buffer.write(block, 0, 255);
            blockLength = 0;
        }
    }

    private void writeShort(final int value) {
        buffer.write(value & 0xff);
        buffer.write((value >> 8) & 0xff);
    }

    private void writeString(final String s) {
        for (int i = 0; i < s.length(); i++) {
            buffer.write(s.charAt(i));
        }
    }

    private void flushBuffer() throws IOException {
        buffer.writeTo(out);
        written += buffer.size();
    }
}
