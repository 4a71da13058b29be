/*
 * Parses a GIF stream into a list of full-size ARGB bitmaps with a delay for each. read drives
 * readContents, which reads the screen header and global color table and then loops over blocks. A
 * graphic control extension only stores dispose, delay and transIndex for the next image.
 * readImage decompresses the image with decodeLzw, applies the previous image's disposal to the
 * shared canvas, draws the new pixels over it, snapshots the canvas as a frame and then resets the
 * control values. The getters only reflect what a finished read call has stored.
 */
package com.draratro.common.quantize;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * Reads a whole GIF87a/89a into full-size ARGB frames, applying transparency, interlace and the
 * disposal of the frame before.
 */
public final class GifDecoder {

    /**
     * Status codes returned by read.
     */
    private static final int       statusOk      = 0;
    private static final int       statusFormatError = 1;
    private static final int       statusOpenError = 2;
    /**
     * LZW codes are at most 12 bits wide, so the string tables hold 4096 entries.
     */
    private static final int       maxCodes      = 4096;

    private InputStream            in;
    private int                    width;
    private int                    height;
    private int[]                  globalTable;
    private int[]                  canvas;
    private int[]                  saved;          /* canvas to restore for disposal 3 */
    private final ArrayList<Bitmap> frames       = new ArrayList<Bitmap>();
    private final ArrayList<Integer> delays      = new ArrayList<Integer>();

    /* graphic control of the next image */
    private int                    dispose;
    private int                    delay;
    /**
     * -1 matches no pixel index, because indices are always 0 to 255.
     */
    private int                    transIndex    = -1;

    /* the previous image, disposed of before the next is drawn */
    private int                    lastDispose;
    /**
     * Rectangle of the previous image, which disposal 2 clears.
     */
    private int                    lastX, lastY, lastW, lastH;

    /*
     * Decodes every frame and closes the stream. Returns 0, or 1 for a bad or frameless file
     * (width and height are then 0), or 2 for a null stream. A file cut short keeps the frames
     * read so far.
     */
    public final int read(final InputStream is) {
        // A null stream returns 2 before any state is touched.
        if (is == null) {
            return statusOpenError;
        }
        in = new BufferedInputStream(is);
        int status;
        try {
            // Any IOException, including the EOFException from readByte, becomes 1, but the frames
            // already added are kept.
            status = readContents();
        } catch (final IOException e) {
            status = statusFormatError;
        }
        try {
            // The caller's stream is closed here, and an error while closing is ignored.
            is.close();
        } catch (final IOException e) {
        }
        // No frames overrides any status, so even a file that reaches its trailer returns 1 if it
        // has no image.
        if (frames.isEmpty()) {
            width = height = 0;
            return statusFormatError;
        }
        return status;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getFrameCount() {
        return frames.size();
    }

    /* null when n is out of range */
    public final Bitmap getFrame(final int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    /* delay in ms, -1 when n is out of range */
    public final int getDelay(final int n) {
        return n >= 0 && n < delays.size() ? delays.get(n) : -1;
    }

    private int readContents() throws IOException {
        // Six signature bytes are read, but only the first three are checked, so the version is
        // not validated.
        final StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        if (!id.toString().startsWith("GIF")) {
            return statusFormatError;
        }
        width = readShort();
        height = readShort();
        final int packed = readByte();
        readByte(); /* background color index */
        readByte(); /* pixel aspect ratio */
        // The low three bits give the table size as 2 << n: 7 gives 256 entries and 0 gives 2.
        globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
        canvas = new int[width * height];

        while (true) {
            final int code = readByte();
            // 0x2c starts an image, 0x21 an extension and 0x3b the trailer.
            if (code == 0x2c) {
                readImage();
            } else if (code == 0x21) {
                // Only the graphic control extension (label 0xf9) is parsed. Its four fixed fields
                // are read here, and skipBlocks then consumes the zero terminator. Other
                // extensions are skipped whole.
                if (readByte() == 0xf9) {
                    readByte(); /* block size */
                    final int flags = readByte();
                    dispose = (flags >> 2) & 7;
                    // The delay is stored in hundredths of a second, so a stored value of 5
                    // becomes 50 ms.
                    delay = readShort() * 10;
                    final int index = readByte();
                    transIndex = (flags & 1) != 0 ? index : -1;
                }
                skipBlocks();
            } else if (code == 0x3b) {
                return statusOk;
            } else {
                return statusFormatError;
            }
        }
    }

    private void readImage() throws IOException {
        final int ix = readShort();
        final int iy = readShort();
        final int iw = readShort();
        final int ih = readShort();
        final int packed = readByte();
        // A local table, when flagged, replaces the global one for this image only.
        final int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        if (table == null) {
            throw new IOException("no color table");
        }
        // All image data is consumed first, even when rows later fall outside the canvas, so the
        // stream stays aligned on the next block.
        final byte[] pixels = decodeLzw(iw * ih);

        // The previous image's disposal runs now, just before this image is drawn. lastDispose
        // starts at 0, so the first image draws onto an all-zero canvas.
        if (lastDispose == 2) {
            /* restore to background: cleared to transparent */
            for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
                for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (lastDispose == 3 && saved != null) {
            System.arraycopy(saved, 0, canvas, 0, canvas.length);
        }
        // The snapshot is taken before drawing so that the next image can restore the canvas as it
        // was under this one.
        if (dispose == 3) {
            saved = canvas.clone();
        }

        final boolean interlaced = (packed & 0x40) != 0;
        int pass = 0;
        int step = 8;
        // Interlaced rows are produced in four passes: start 0 step 8, start 4 step 8, start 2
        // step 4, start 1 step 2. For ih = 5 this gives rows 0, 4, 2, 1, 3.
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlaced) {
                while (line >= ih) {
                    pass++;
                    line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
                row = line;
                line += step;
            }
            final int y = iy + row;
            // Pixel data is still indexed by i, the stream order, while y is the canvas row it
            // lands on.
            if (y >= height) {
                continue;
            }
            for (int j = 0; j < iw && ix + j < width; j++) {
                final int index = pixels[i * iw + j] & 0xff;
                // A transparent pixel leaves the canvas value underneath, so the earlier frame
                // shows through.
                if (index != transIndex) {
                    // Every table has 256 entries, so any byte index is in range.
                    canvas[y * width + ix + j] = table[index];
                }
            }
        }
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);

        // Reset after each image, so an image without its own control extension gets disposal 0,
        // delay 0 and no transparency.
        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        dispose = 0;
        delay = 0;
        transIndex = -1;
    }

    /*
     * Decompresses one image's data sub-blocks into color indices. Missing pixels stay 0.
     */
    private byte[] decodeLzw(final int pixelCount) throws IOException {
        final int minCodeSize = readByte();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The data sub-blocks are joined into one byte array. A zero length ends them.
        for (int n = readByte(); n > 0; n = readByte()) {
            for (int i = 0; i < n; i++) {
                data.write(readByte());
            }
        }
        final byte[] bytes = data.toByteArray();

        final byte[] pixels = new byte[pixelCount];
        final int[] prefix = new int[maxCodes];
        final byte[] suffix = new byte[maxCodes];
        final byte[] stack = new byte[maxCodes + 1];
        // With a minimum code size of 8, clear is 256, end is 257 and the first free code is 258.
        final int clear = 1 << minCodeSize;
        for (int i = 0; i < clear && i < maxCodes; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int avail = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int pos = 0;
        int count = 0;

        while (count < pixelCount) {
            // Codes are packed least significant bit first, so new bytes are shifted in above the
            // bits already held.
            while (bits < codeSize) {
                if (pos >= bytes.length) {
                    return pixels;
                }
                datum |= (bytes[pos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            // The first code after a clear is a single root pixel and adds no table entry.
            if (old == -1) {
                pixels[count++] = suffix[code];
                old = code;
                first = suffix[code] & 0xff;
                continue;
            }
            final int current = code;
            int top = 0;
            if (code >= avail) {
                /* the code being defined: the previous string plus its own first pixel */
                stack[top++] = (byte) first;
                code = old;
            }
            // Following the prefixes yields the string backwards, so it is pushed onto stack and
            // popped in order below.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // Once 4096 codes exist, no more entries are added and codes stay 12 bits wide until
            // the next clear.
            if (avail < maxCodes) {
                prefix[avail] = old;
                suffix[avail] = (byte) first;
                avail++;
                // Codes widen when avail reaches the next power of two. For example, adding entry
                // 511 makes avail 512, and codeSize goes from 9 to 10.
                if (avail == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = current;
            // Output stops at pixelCount, even in the middle of a string.
            while (top > 0 && count < pixelCount) {
                pixels[count++] = stack[--top];
            }
        }
        return pixels;
    }

    private int[] readColorTable(final int size) throws IOException {
        // The array always has 256 entries, so entries beyond size stay 0 (transparent black). The
        // entries that are read get alpha 0xff.
        final int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            // Java evaluates the operands left to right, so the bytes are read in red, green, blue
            // order.
            table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private void skipBlocks() throws IOException {
        for (int n = readByte(); n > 0; n = readByte()) {
            for (int i = 0; i < n; i++) {
                readByte();
            }
        }
    }

    private int readShort() throws IOException {
        // Little-endian: the low byte is read first.
        return readByte() | (readByte() << 8);
    }

    private int readByte() throws IOException {
        final int b = in.read();
        // End of stream throws EOFException, which read turns into status 1.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
