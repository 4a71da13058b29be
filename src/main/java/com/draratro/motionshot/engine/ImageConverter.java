/*
 * Converts camera YUV frames to packed RGB pixels and composites 4-byte-per-pixel images, all as
 * static methods that write into caller-owned arrays. convertYUV420to422 rewrites a luma plane
 * plus a shared chroma plane as one stream of two bytes per pixel: chroma first, then luma. The
 * convertYUV422 methods read that stream starting at baseIndex and convert it to RGB. They can
 * also mix the result into the existing output, weighted by how far it differs from a mask frame
 * and by an opacity. blend and blendFg merge one RGBA byte image into another using per-pixel
 * alpha. Every method is static synchronized, so calls are serialised on the class lock.
 */
package com.draratro.motionshot.engine;

public class ImageConverter {
    /**
     * Opacity in the range 0.0 to 1.0 is scaled by this value to a fixed-point weight out of 256,
     * so 1.0 becomes 256 and 0.5 becomes 128.
     */
    private static final int OPACITY_MAX = 256;

    /**
     * Mixes bgr1 over bgr0 in place, 4 bytes per pixel: red at offset 0, green at 1, blue at 2,
     * alpha at 3. Example with bgr1 alpha 128, r1 = 200 and r0 = 0: r = (128*0 + 200*128)/256 =
     * 100. With opacity 0.5 (opacityVal 128) the second mix gives (128*0 + 100*128)/256 = 50.
     * Every pixel that gets written ends with alpha 255.
     */
    public static synchronized void blend(byte[] bgr0, byte[] bgr1, byte[] mask, int width, int height, double opacity) {
        int position = 0;
        int opacityVal = (int) (OPACITY_MAX * opacity);
        for (int i = 0; i < height; i++) {
            int j = 0;
            while (j < width) {
                try {
                    int m = bgr1[position + 3] & 255;
                    // Pixels whose bgr1 alpha is 0 leave bgr0 untouched.
                    if (m > 0) {
                        int b1 = bgr1[position + 2] & 255;
                        int g1 = bgr1[position + 1] & 255;
                        int r1 = bgr1[position] & 255;
                        int b0 = bgr0[position + 2] & 255;
                        int g0 = bgr0[position + 1] & 255;
                        int r0 = bgr0[position] & 255;
                        // m is at most 255, so bgr0 always keeps a weight of at least 1/256. The
                        // two weights sum to 256, which keeps the result within 0..255.
                        int b = (((256 - m) * b0) + (b1 * m)) / 256;
                        int g = (((256 - m) * g0) + (g1 * m)) / 256;
                        int r = (((256 - m) * r0) + (r1 * m)) / 256;
                        // The opacity pass is skipped when opacityVal is 0 or the mixed colour is
                        // pure black. In those cases the alpha-mixed colour is written unchanged.
                        if (opacityVal != 0 && r + g + b != 0) {
                            b = (((256 - opacityVal) * b0) + (b * opacityVal)) / 256;
                            g = (((256 - opacityVal) * g0) + (g * opacityVal)) / 256;
                            r = (((256 - opacityVal) * r0) + (r * opacityVal)) / 256;
                        }
                        bgr0[position] = (byte) r;
                        bgr0[position + 1] = (byte) g;
                        bgr0[position + 2] = (byte) b;
                        bgr0[position + 3] = (byte) -1;
                    }
                    j++;
                    position += 4;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Merges bgr1 into bgr0 with an alpha taken from how far bgr1's colour is from mask's colour
     * at the same offset. Only pixels whose bgr1 alpha is above 0 are touched. Channel order is
     * the same as in blend.
     */
    private static synchronized void blendFg(byte[] bgr0, byte[] bgr1, byte[] mask, int width, int height, double opacity) {
        int j = 0;
        int i = 0;
        while (i < height) {
            int k = 0;
            while (k < width) {
                try {
                    if ((bgr1[j + 3] & 255) > 0) {
                        int b = bgr1[j + 2] & 255;
                        int g = bgr1[j + 1] & 255;
                        int r = bgr1[j] & 255;
                        int bb = mask[j + 2] & 255;
                        int bg = mask[j + 1] & 255;
                        int br = mask[j] & 255;
                        int ba = bgr0[j + 3] & 255;
                        int b0 = bgr0[j + 2] & 255;
                        int g0 = bgr0[j + 1] & 255;
                        int r0 = bgr0[j] & 255;
                        // Alpha grows with the colour distance between the two images
                        int alpha = (int) Math.min(255.0d, (Math.abs(bb - b) + Math.abs(bg - g) + Math.abs(br - r)) * 2.5d);
                        // When bgr0 already has alpha, the two colours are averaged, weighted by
                        // their alphas. Example with alpha 100, ba 50, b 200 and b0 50: (20000 +
                        // 2500)/150 = 150, and the kept alpha is 100. sum is at least ba, so the
                        // division never divides by zero. When ba is 0, bgr1's colour is copied
                        // with the computed alpha.
                        if (ba > 0) {
                            int sum = alpha + ba;
                            b = ((b * alpha) + (b0 * ba)) / sum;
                            g = ((g * alpha) + (g0 * ba)) / sum;
                            r = ((r * alpha) + (r0 * ba)) / sum;
                            alpha = Math.min(255, Math.max(ba, alpha));
                        }
                        bgr0[j] = (byte) r;
                        bgr0[j + 1] = (byte) g;
                        bgr0[j + 2] = (byte) b;
                        bgr0[j + 3] = (byte) alpha;
                    }
                    j += 4;
                    k++;
                } catch (Exception e) {
                    return;
                }
            }
            i++;
        }
    }

    /**
     * Input layout is width*height luma bytes followed by chroma rows of width bytes, and each
     * chroma row serves two luma rows (i >> 1). Example with width 4: rows 0 and 1 both read
     * chroma starting at 4*height. Output is 2 bytes per pixel starting at baseIndex, so yuv needs
     * baseIndex + 2*width*height bytes. Only the local copy of baseIndex advances.
     */
    public static synchronized void convertYUV420to422(byte[] yuv420, int width, int height, byte[] yuv, int baseIndex) {
        int y_index = 0;
        for (int i = 0; i < height; i++) {
            int uv_index = ((i >> 1) + height) * width;
            int j = 0;
            while (j < width) {
                int index2 = baseIndex + 1;
                // The chroma byte advances with every pixel. Consecutive output pixels therefore
                // carry alternating interleaved chroma bytes, which the readers below take as U on
                // even x and V from the next pixel.
                yuv[baseIndex] = yuv420[uv_index];
                baseIndex = index2 + 1;
                yuv[index2] = yuv420[y_index];
                y_index++;
                j++;
                uv_index++;
            }
        }
    }

    /**
     * With blend false and opacity 1.0, opacityVal is 256, so neither the mask mix nor the opacity
     * mix runs. Each decoded pixel simply overwrites rgba.
     */
    public static synchronized void convertYUV422toABGR8888(int[] rgba, int width, int height, byte[] yuv, int baseIndex) {
        convertYUV422toABGR8888(rgba, width, height, yuv, baseIndex, false, null, 1.0d);
    }

    // Fixed-point YUV to RGB conversion with 10 fractional bits
    private static synchronized void convertYUV422toABGR8888(int[] rgba, int width, int height, byte[] yuv, int baseIndex, boolean blend, byte[] maskYuv, double opacity) {
        // Writes one int per pixel: alpha 0xFF in the top byte, then blue, green and red toward
        // the low byte. Rows are read back to back at 2*width bytes each, with no padding.
        int rgbIndex = 0;
        int opacityVal = (int) (OPACITY_MAX * opacity);
        int uv_index = baseIndex;
        int yIndex = 0;
        while (yIndex < height) {
            int mu = 0;
            int mv = 0;
            int u = 0;
            int v = 0;
            int x = 0;
            int uv_index2 = uv_index;
            while (x < width) {
                try {
                    // A pixel whose chroma and luma bytes are both 0 is skipped, leaving its rgba
                    // entry unchanged.
                    if (yuv[uv_index2] != 0 || yuv[uv_index2 + 1] != 0) {
                        int y = (yuv[uv_index2 + 1] & 255) - 16;
                        // U and V are read only on even x, from this pixel's chroma byte and the
                        // next pixel's. Odd pixels reuse them, so one pair covers two pixels.
                        if ((x & 1) == 0) {
                            v = (yuv[uv_index2 + 2] & 255) - 128;
                            u = (yuv[uv_index2] & 255) - 128;
                        }
                        // Example: luma byte 235 with u = v = 0 gives y = 219 and y1192 = 261048.
                        // 261048 >> 10 = 254, so all three channels become 254.
                        int y1192 = 1192 * y;
                        int r = y1192 + (1634 * u);
                        int g = (y1192 - (833 * u)) - (400 * v);
                        int b = y1192 + (2066 * v);
                        // Clamping to 0..262143 (2^18 - 1) ensures that the >> 10 below yields
                        // 0..255.
                        if (r < 0) {
                            r = 0;
                        } else if (r > 262143) {
                            r = 262143;
                        }
                        if (g < 0) {
                            g = 0;
                        } else if (g > 262143) {
                            g = 262143;
                        }
                        if (b < 0) {
                            b = 0;
                        } else if (b > 262143) {
                            b = 262143;
                        }
                        r = (r >> 10) & 255;
                        g = (g >> 10) & 255;
                        b = (b >> 10) & 255;
                        if (blend) {
                            // The mask is indexed from 0 at the same offset as yuv minus
                            // baseIndex, so maskYuv holds only this frame with no prefix.
                            int my1192 = ((maskYuv[(uv_index2 - baseIndex) + 1] & 255) - 16) * 1192;
                            if ((x & 1) == 0) {
                                mv = (maskYuv[(uv_index2 - baseIndex) + 2] & 255) - 128;
                                mu = (maskYuv[(uv_index2 - baseIndex) + 0] & 255) - 128;
                            }
                            int mr = my1192 + (1634 * mu);
                            int mg = (my1192 - (833 * mu)) - (400 * mv);
                            int mb = my1192 + (2066 * mv);
                            if (mr < 0) {
                                mr = 0;
                            } else if (mr > 262143) {
                                mr = 262143;
                            }
                            if (mg < 0) {
                                mg = 0;
                            } else if (mg > 262143) {
                                mg = 262143;
                            }
                            if (mb < 0) {
                                mb = 0;
                            } else if (mb > 262143) {
                                mb = 262143;
                            }
                            int r0 = (mr >> 10) & 255;
                            int g0 = (mg >> 10) & 255;
                            int b0 = (mb >> 10) & 255;
                            int pr = (rgba[rgbIndex] >> 16) & 255;
                            int pg = (rgba[rgbIndex] >> 8) & 255;
                            int pb = rgba[rgbIndex] & 255;
                            int ar = Math.abs(r0 - r);
                            int ag = Math.abs(g0 - g) + ar;
                            // The weight of the new colour is twice the summed channel difference
                            // from the mask, capped at 256. Example: a difference of 64 gives ap =
                            // 128, an even mix with the existing rgba pixel. An identical mask
                            // colour gives ap = 0, which keeps the existing pixel.
                            int ap = Math.min(256, (Math.abs(b0 - b) + ag) << 1);
                            r = (((256 - ap) * pr) + (r * ap)) / 256;
                            g = (((256 - ap) * pg) + (g * ap)) / 256;
                            b = (((256 - ap) * pb) + (b * ap)) / 256;
                        }
                        // The opacity mix applies only when opacity is below 1.0 and the existing
                        // pixel's colour bits are not all zero. opacityVal weights the new colour.
                        if (opacityVal < OPACITY_MAX && (rgba[rgbIndex] & 16777215) != 0) {
                            r = (((256 - opacityVal) * ((rgba[rgbIndex] >> 16) & 255)) + (opacityVal * r)) / 256;
                            g = (((256 - opacityVal) * ((rgba[rgbIndex] >> 8) & 255)) + (opacityVal * g)) / 256;
                            b = (((256 - opacityVal) * (rgba[rgbIndex] & 255)) + (opacityVal * b)) / 256;
                        }
                        // -16777216 is 0xFF000000, an opaque alpha.
                        rgba[rgbIndex] = (((b << 16) | -16777216) | (g << 8)) | r;
                    }
                    x++;
                    uv_index2 += 2;
                    rgbIndex++;
                } catch (Exception e) {
                    return;
                }
            }
            yIndex++;
            uv_index = uv_index2;
        }
    }

    /**
     * Byte output variant with 4 bytes per pixel: alpha 255 at offset 0, then red, green and blue.
     * Decoding matches the int variant.
     */
    private static synchronized void convertYUV422toARGB8888(byte[] rgba, int width, int height, byte[] yuv, int baseIndex, boolean blend, byte[] maskYuv, double opacity) {
        int rgbIndex = 0;
        int opacityVal = (int) (OPACITY_MAX * opacity);
        int uv_index = baseIndex;
        int yIndex = 0;
        while (yIndex < height) {
            int mu = 0;
            int mv = 0;
            int u = 0;
            int v = 0;
            int x = 0;
            int uv_index2 = uv_index;
            while (x < width) {
                try {
                    if (yuv[uv_index2] != 0 || yuv[uv_index2 + 1] != 0) {
                        int y = (yuv[uv_index2 + 1] & 255) - 16;
                        if ((x & 1) == 0) {
                            v = (yuv[uv_index2 + 2] & 255) - 128;
                            u = (yuv[uv_index2] & 255) - 128;
                        }
                        int y1192 = 1192 * y;
                        int r = y1192 + (1634 * u);
                        int g = (y1192 - (833 * u)) - (400 * v);
                        int b = y1192 + (2066 * v);
                        if (r < 0) {
                            r = 0;
                        } else if (r > 262143) {
                            r = 262143;
                        }
                        if (g < 0) {
                            g = 0;
                        } else if (g > 262143) {
                            g = 262143;
                        }
                        if (b < 0) {
                            b = 0;
                        } else if (b > 262143) {
                            b = 262143;
                        }
                        r = (r >> 10) & 255;
                        g = (g >> 10) & 255;
                        b = (b >> 10) & 255;
                        if (blend) {
                            int my1192 = ((maskYuv[(uv_index2 - baseIndex) + 1] & 255) - 16) * 1192;
                            if ((x & 1) == 0) {
                                mv = (maskYuv[(uv_index2 - baseIndex) + 2] & 255) - 128;
                                mu = (maskYuv[(uv_index2 - baseIndex) + 0] & 255) - 128;
                            }
                            int mr = my1192 + (1634 * mu);
                            int mg = (my1192 - (833 * mu)) - (400 * mv);
                            int mb = my1192 + (2066 * mv);
                            if (mr < 0) {
                                mr = 0;
                            } else if (mr > 262143) {
                                mr = 262143;
                            }
                            if (mg < 0) {
                                mg = 0;
                            } else if (mg > 262143) {
                                mg = 262143;
                            }
                            if (mb < 0) {
                                mb = 0;
                            } else if (mb > 262143) {
                                mb = 262143;
                            }
                            int r0m = (mr >> 10) & 255;
                            int g0m = (mg >> 10) & 255;
                            int b0m = (mb >> 10) & 255;
                            int pr = (rgba[rgbIndex] >> 16) & 255;
                            int pg = (rgba[rgbIndex] >> 8) & 255;
                            int pb = rgba[rgbIndex] & 255;
                            int ar = Math.abs(r0m - r) + Math.abs(g0m - g);
                            int ag = Math.abs(b0m - b);
                            // Here the mask difference weight is three times the summed channel
                            // difference, capped at 256.
                            int ap = Math.min(256, (ar + ag) * 3);
                            r = (((256 - ap) * pr) + (r * ap)) / 256;
                            g = (((256 - ap) * pg) + (g * ap)) / 256;
                            b = (((256 - ap) * pb) + (b * ap)) / 256;
                        }
                        // Unlike the int variant, opacityVal weights the existing value and 256 -
                        // opacityVal weights the new colour. The mix runs whenever opacityVal is
                        // not 0.
                        if (opacityVal != 0 && (rgba[rgbIndex] & 16777215) != 0) {
                            int pr = (rgba[rgbIndex] >> 16) & 255;
                            int pg = (rgba[rgbIndex] >> 8) & 255;
                            int pb = rgba[rgbIndex] & 255;
                            r = ((opacityVal * pr) + ((256 - opacityVal) * r)) / 256;
                            g = ((opacityVal * pg) + ((256 - opacityVal) * g)) / 256;
                            b = ((opacityVal * pb) + ((256 - opacityVal) * b)) / 256;
                        }
                        rgba[rgbIndex] = (byte) -1;
                        rgba[rgbIndex + 1] = (byte) r;
                        rgba[rgbIndex + 2] = (byte) g;
                        rgba[rgbIndex + 3] = (byte) b;
                    }
                    x++;
                    uv_index2 += 2;
                    rgbIndex += 4;
                } catch (Exception e) {
                    return;
                }
            }
            yIndex++;
            uv_index = uv_index2;
        }
    }
}
