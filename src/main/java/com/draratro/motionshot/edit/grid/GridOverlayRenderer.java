/*
 * Renders a stripe or grid preview of a clip into the compositor's preview bitmap and handles
 * touches on that preview. render hands a ClipEffect to renderGrid, which builds one
 * GridCellPoints per frame, picks a column/row shape from fixed tables and samples evenly spaced
 * frames into GridCells through buildCells. Each cell is drawn by JPEG-encoding its source frame
 * once per scale factor (encodeFrame), decoding that into a reused bitmap and copying the cell's
 * clip window into place. Without a fader drag, edge-faded frames are layered on top and the
 * result is kept as cachedGrid, which is reused while a cell is selected. The per-frame cell list,
 * raw read buffers, scratch frame bitmap and last request persist between calls, and touches are
 * consumed only while the last request is a stripe or grid.
 */
package com.draratro.motionshot.edit.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.motionshot.Util.Helpers;
import com.draratro.motionshot.Util.Point2;
import com.draratro.motionshot.edit.ClipEffect;
import com.draratro.motionshot.edit.EffectType;
import com.draratro.motionshot.edit.FrameCompositor;
import com.draratro.motionshot.engine.ImageConverter;
import com.draratro.motionshot.engine.SClipFrame;
import com.draratro.motionshot.video.PixelFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GridOverlayRenderer implements View.OnTouchListener{
    /**
     * Frame-sized scratch bitmap and its canvas, created on the first render; drawFrameLayer
     * decodes each cell's JPEG into it and then copies the clip window out of it.
     */
    private Canvas frameCanvas;
    private Bitmap frameBitmap;
    Handler handler;
    private float density;
    /**
     * Raw frame read buffers: RGBA takes width*height*4 bytes, YUV 4:2:0 takes width*height*1.5
     * and the 4:2:2 intermediate takes width*height*2. renderGrid allocates them before
     * encodeFrame or loadFrameBitmap reads into them.
     */
    private byte[] rgbaBuffer;
    private byte[] yuvBuffer;
    private byte[] yuv422Buffer;
    int viewWidth;
    int viewHeight;
    private Paint blackPaint;
    private Paint dimPaint;
    private Paint gridLinePaint;
    /**
     * One GridCellPoints per frame index, holding the anchor and offset that computeCellRect uses
     * and the JPEG bytes keyed by scale factor. clearCells empties it, and the next renderGrid
     * then rebuilds it.
     */
    private ArrayList cells = new ArrayList();
    private Paint highlightPaint;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GridDragListener(this);
    private GestureDetector gestureDetector;
    /**
     * RGB_565 snapshot of the last fully drawn grid, drawn instead of the cells while a cell is
     * selected.
     */
    private Bitmap cachedGrid;
    private Paint ghostPaint;
    private Paint filterPaint;
    /**
     * Effect from the previous render call; renderGrid compares the incoming effect against it to
     * decide whether to rebuild the layout.
     */
    ClipEffect request;
    private GridSelectionListener listener;
    boolean dragging = false;
    /**
     * Decode targets keyed by scale factor, bounded to about 10 MB because GridBitmapCache sizes
     * entries in kilobytes.
     */
    private android.support.v4.util.LruCache<Integer, Bitmap> cache;
    public GridOverlayRenderer (Context context) {
        gestureDetector = new GestureDetector(context,gestureListener);
        // With long press disabled, a held finger is not turned into a long-press gesture.
        gestureDetector.setIsLongpressEnabled(false);
        // Pixels per dp, so the line paints below stroke one dp wide.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,context.getResources().getDisplayMetrics());
        handler = new Handler();
        filterPaint = new Paint();
        filterPaint.setFilterBitmap(true);
        blackPaint = new Paint();
        blackPaint.setColor(Color.argb(0XFF,0,0,0));
        dimPaint = new Paint();
        // 60% opaque black (alpha 153) dims the grid behind a selected cell; ghostPaint uses the
        // same alpha for the translucent full-frame preview.
        dimPaint.setColor(Color.argb(255 * 60 / 100,0,0,0));
        ghostPaint = new Paint(filterPaint);
        ghostPaint.setAlpha(255 * 60 / 100);
        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(density);
        highlightPaint.setStyle(Paint.Style.STROKE);
        // Faint white outline (alpha 68) drawn around the selected cell's full-frame rectangle.
        highlightPaint.setARGB(68,0xFF,0xFF,0xFF);
        gridLinePaint = new Paint();
        gridLinePaint.setStrokeWidth(density);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setColor(Color.BLACK);
        // Limit in bytes; GridBitmapCache divides it by 1024, so the cache holds about 10240 KB of
        // bitmaps.
        final int bitmapCacheLimit = 10 * 1024 * 1024;
        cache = new GridBitmapCache(this,bitmapCacheLimit);
    }

    /**
     * Returns the frame's own bitmap when it has one, otherwise builds an ARGB bitmap from the
     * frame's raw RGBA file. Returns null when the frame or its path is missing. If reading or
     * converting throws after the bitmap was created, that bitmap is still returned with whatever
     * pixels were set.
     */
    private Bitmap loadFrameBitmap(int index,int width,int height) {
        Bitmap src = null;
        Bitmap bitmap = null;
        SClipFrame frame = FrameCompositor.getFrame(index);
        if (frame != null && frame.path != null) {
            src = frame.bmp;
            if (src == null) {
                try{
                    src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Reads 4 bytes per pixel, matching the RGBA layout that convertToArgb
                    // expects.
                    Helpers.readFile(rgbaBuffer, FrameCompositor.getFramePath(index), width * height << 2);
                    int[] argb = FrameCompositor.convertToArgb(width, height, rgbaBuffer);
                    src.setPixels(argb, 0 , width, 0 , 0 , width, height);
                    bitmap = src;
                }catch(Exception e) {
                    bitmap = src;
                }
            } else {
                bitmap = src;
            }
        }
        return bitmap;
    }

    /**
     * Computes the cell's clip window in frame coordinates: a span scaled from the cell's aspect,
     * centred on anchor plus offset, then shifted back inside the frame.
     */
    Rect computeCellRect(int viewWidth,int viewHeight,GridCell cell) {
        Point2 view = null;
        Rect clip = cell.rect;
        // If the frame is narrower than the cell, the span takes the full width; otherwise it
        // takes the full height. For a 1080x1920 frame and a 540x960 cell the aspects are equal,
        // so ratio = 1920/960 = 2 and view = (1080, 1920).
        if (((float) viewWidth / (float) viewHeight) < ((float) clip.width() / (float) clip.height())) {
            float ratio = (float) viewWidth / clip.width();
            view = new Point2((int) (viewWidth), (int) (clip.height() * ratio));
        } else {
            float ratio = (float) viewHeight / clip.height();
            view = new Point2((int) (clip.width() * ratio), (int) (viewHeight));
        }
        // The vertical extent uses view.x and the horizontal extent uses view.y. In the example
        // above, the top and bottom sit 540 above and 540 below anchor.y + offset.y.
        int vy = cell.cellPoints.anchor.y - view.x / 2 + cell.cellPoints.offset.y;
        int vh = cell.cellPoints.anchor.y + view.x / 2 + cell.cellPoints.offset.y;
        // A window that runs off the top is pinned to y = 0 and one that reaches the bottom is
        // pinned to viewHeight, keeping its view.x height in both cases.
        if (vy < 0) {
            vh = view.x;
            vy = 0;
        } else if (vh >= viewHeight) {
            vy = viewHeight - view.x;
            vh = viewHeight;
        }
        int vx = cell.cellPoints.anchor.x - view.y / 2 + cell.cellPoints.offset.x;
        int vw = cell.cellPoints.anchor.x + view.y / 2 + cell.cellPoints.offset.x;
        // Horizontally the window is shifted rather than cropped: vx = -30 moves both edges 30 to
        // the right.
        if (vx < 0) {
            vw = vw - vx;
            vx = 0;
        } else if (vw >= viewWidth) {
            vx = vx - (vw - viewWidth);
            vw = viewWidth;
        }
        return new Rect(vx, vy, vw, vh) ;
    }
    /**
     * Places the whole frame relative to a cell so that the cell's clip window lands at the cell's
     * origin. The ratio fits the cell rect into width x height, and resize is the frame size in
     * cell units.
     */
    private Rect mapRectToLayout(int width,int height,GridPreset dst,Rect src,Rect clipRect) {
        Rect r = null;
        float ratio = 1.0f;
        if (((float) width / (float) height) < ((float) src.width() / (float) src.height())) {
            ratio = (float)width / src.width();
        } else {
            ratio = (float)height / src.height();
        }
        Point2 resize = new Point2((int) (width / ratio), (int) (height / ratio));
        Rect setClip = new Rect(clipRect);
        // Clip offsets are divided by the column count only when there is more than one column and
        // more than one row; for stripes they are used as they are.
        if (dst.columns > 1 && dst.rows > 1) {
            setClip.top = setClip.top / dst.columns;
            setClip.bottom = setClip.bottom  / dst.columns;
            setClip.left = setClip.left / dst.columns;
            setClip.right = setClip.right / dst.columns;
        }
        // The right edge extends by resize.y and the bottom by resize.x.
        r = new Rect(src.left - setClip.left,src.top  - setClip.top,src.left - setClip.left + resize.y,src.top  - setClip.top+ resize.x);
        return r;
    }
    /**
     * Builds the cells for a preset, one per sampled frame, laid out left to right and wrapping to
     * the next line after `rows` cells.
     */
    private ArrayList buildCells(GridPreset areas,ClipEffect req) {
        ArrayList list = null;
        list = new ArrayList();
        int targetFrame = -1;
        int col = areas.columns;
        int row = areas.rows;
        // position of the next cell to be placed
        int cellX = 0;
        int cellY = 0;
         for (int i = 0; i < col * row; i++) {
            int totalCellCount = col * row;
            int dup = targetFrame;
            // The first slot always shows startFrame. A single-slot layout also skips the division
            // by totalCellCount - 1 below.
            if (i == 0 || totalCellCount <= 1) {
                targetFrame = req.startFrame;
            } else {
                int targetCellIndex = i;
                int totalFrameCount = req.endFrame - req.startFrame;
                // For startFrame 0, endFrame 9 and a 2x2 layout, interval = 9/3 = 3, so the slots
                // take frames 0, 3, 6 and 9.
                float interval = (float)totalFrameCount / (totalCellCount - 1);
                targetFrame = Math.round(req.startFrame + targetCellIndex * interval);
                String message = "totalFrameCount: " + totalFrameCount + " " + "totalCellCount: " + totalCellCount + " " + "targetCellIndex: " + targetCellIndex + " " + "interval: " + interval;
            }
            // A frame that repeats the previous slot is skipped, so short ranges yield fewer cells
            // than slots. With frames 0 to 1 in 3x3, the rounded targets are 0,0,0,0,1,1,1,1,1,
            // giving two cells.
            if (targetFrame != dup) {
                GridCell cell = null;
                // Frames beyond the per-frame list get no cell, and targetFrame is reset to the
                // previous value so the next slot is compared against the last placed frame.
                if (targetFrame >= cells.size()) {
                        String message = "invalid frameIndex: " + targetFrame;
                } else {
                    float cellW = areas.spacingX;
                    float cellH = areas.spacingY;
                    // Cells are positioned by placed count, not slot index, so skipped slots leave
                    // no gaps.
                    Rect r = new Rect((int)(cellX * cellW), (int)(cellY * cellH),(int)((cellX + 1) * cellW),(int)((cellY + 1) * cellH));
                    String message = "frameIndex: " + targetFrame + " " + "l: " + r.left + " t: " + r.top + " r: "+ r.right + " b: " + r.bottom;
                    cell = new GridCell(r, targetFrame,(GridCellPoints)cells.get(targetFrame));
                }
                if (cell != null) {
                    list.add(cell);
                    if(++cellX >= row){
                        cellX = 0;
                        cellY++;
                    }
                }else{
                    targetFrame = dup;
                }
            }
        }
        return list;
    }
    /**
     * Draws a cell's bitmap at the cell's layout rect, rotated about that rect's centre and
     * shifted by the frame's u and v.
     */
    private void drawCellOverlay(Bitmap workBitmap,Paint paint,Canvas baseCanvas,GridPreset req,Bitmap resize,Rect src,GridCell cell) {
        Rect  dst = mapRectToLayout(workBitmap.getWidth(),workBitmap.getHeight(), req, cell.rect, cell.clipRect);
        int frameIndex = cell.index;
        String message = "[MS21]fg frameIndex: " + frameIndex + " l: " + cell.rect.left + " t: " + cell.rect.top + " r: "  + cell.rect.right + " b: " + cell.rect.bottom;
        float u = FrameCompositor.getFrame(frameIndex).u;
        float v = FrameCompositor.getFrame(frameIndex).v;
        float rot = (float) (FrameCompositor.getFrame(frameIndex).r * 0.1119);
        // u and v are given in full-frame pixels; scaling them by dst size over bitmap size
        // converts them to the cell's scale.
        u = u * dst.width() / workBitmap.getWidth();
        v = v * dst.height() / workBitmap.getHeight();
        Matrix m = new Matrix();
        m.setRotate(rot, (dst.right + dst.left) / 2, (dst.bottom + dst.top) / 2);
        m.postTranslate(u,v);
        String message_2 = "u: " + u + " " + "v: " + v + " " + "r: " + rot + " centerX: " + (dst.right + dst.left) / 2;
        // The matrix is cleared right after drawing so the grid lines and later cells are drawn
        // untransformed.
        baseCanvas.setMatrix(m);
        baseCanvas.drawBitmap(resize, src, dst, paint);
        baseCanvas.setMatrix(null);
    }

    /**
     * Draws each cell's frame faded toward its clip window edges, using a scratch bitmap as a
     * gradient mask.
     */
    private void drawFadeCells(Bitmap workBitmap,Paint paint,Canvas baseCanvas,GridPreset req) {
        Bitmap source = null;
        try {
            source = Bitmap.createBitmap(workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        catch(OutOfMemoryError error) {
            // Without memory for the scratch bitmap the fade layer is skipped, and the plain cells
            // already drawn stay as they are.
            return;
        }
        if (source != null) {
            Canvas canvas = new Canvas(source);
            Paint other = new Paint();
            other.setAntiAlias(true);
            Rect src = new Rect(new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight()));
            Paint pt = new Paint();
            // SRC_IN keeps frame pixels only where the mask has alpha, scaled by that alpha.
            pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Iterator cellIterator = req.cells.iterator();
            while(cellIterator.hasNext())
            {
                GridCell cell = (GridCell) cellIterator.next();
                Bitmap fg = loadFrameBitmap(cell.index, workBitmap.getWidth(), workBitmap.getHeight());
                if (fg != null) {
                    float[] pos = new float[]{0.0F, 0.2F, 0.8F, 1.0F};
                    // Transparent at both ends and opaque white (-1) from 20% to 80%, so the mask
                    // fades in and out over the outer fifths.
                    int[] col = new int[]{0, -1, -1, 0};
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    // Compares the cell's width and height as fractions of the bitmap; if width is
                    // the smaller or equal fraction, the fade runs horizontally, otherwise
                    // vertically.
                    float cellAspect = (float) cell.rect.width() / workBitmap.getWidth();
                    float canvasAspect = (float) cell.rect.height() / workBitmap.getHeight();
                    // fade the frame out towards its edges, horizontally or vertically
                    if (cellAspect <= canvasAspect) {
                        // The gradient extends one clip width beyond each side. For a clip from
                        // 200 to 500 it runs from -100 to 800 and is fully opaque between 80 and
                        // 620.
                        int left_gradient_start =  cell.clipRect.left - cell.clipRect.width();
                        int left_gradient_end =  cell.clipRect.right + cell.clipRect.width();
                        LinearGradient gradient = new LinearGradient(left_gradient_start, 0.0F, left_gradient_end, 0.0F, col, pos, Shader.TileMode.CLAMP);
                        other.setShader(gradient);
                        canvas.drawRect(left_gradient_start, 0.0F, left_gradient_end, workBitmap.getHeight(), other);
                    }else {
                        int top_gradient_start = cell.clipRect.top - cell.clipRect.height();
                        int top_gradient_end =   cell.clipRect.bottom + cell.clipRect.height();
                        LinearGradient gradient_2 = new LinearGradient(0.0F,top_gradient_start,0.0F,top_gradient_end, col, pos, Shader.TileMode.CLAMP);
                        other.setShader(gradient_2);
                        canvas.drawRect(0.0F, top_gradient_start, workBitmap.getWidth(), top_gradient_end, other);
                    }
                    // The frame is drawn onto the mask, and drawCellOverlay then places the masked
                    // result into the cell's layout on the base canvas.
                    canvas.drawBitmap(fg, 0.0F, 0.0F, pt);
                    drawCellOverlay(workBitmap, paint, baseCanvas, req, source, src, cell);
                    // Frame bitmaps are recycled only when FrameCompositor's memory caching is
                    // off.
                    if (!FrameCompositor.isCacheMemoryEnabled() && fg != null) {
                        fg.recycle();
                    }
                }
            }
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }

        }
    }
    /**
     * Draws the portion `src` of a frame, decoded at 1/scaleSize resolution, into `dst` on the
     * base canvas.
     */
    private void drawFrameLayer(PixelFormat format,Paint paint,Canvas baseCanvas,Bitmap workBitmap,Canvas resizeMap,GridCell cell, Rect src,Rect dst,int scaleSize) {
        int frameIndex = cell.index;
        // Once a failure has dropped every cell, the cells left in this render are skipped.
        if (frameIndex >= cells.size()) {
            return;
        }
        // Each frame is JPEG-encoded at most once per scale factor; later renders at that scale
        // reuse the stored bytes.
        if(((GridCellPoints) cells.get(frameIndex)).bitmaps.get(scaleSize) == null) {
            ((GridCellPoints) cells.get(frameIndex)).bitmaps.put(scaleSize, encodeFrame(frameIndex, format, scaleSize));
        }
        // A failed encode drops every cell point and its stored bytes, so the next renderGrid
        // rebuilds the list from scratch.
        if(((GridCellPoints) cells.get(frameIndex)).bitmaps.get(scaleSize) == null) {
            clearCells();
        } else {
            Bitmap resize;
            // At full scale the composite bitmap itself is the decode target; smaller scales use a
            // bitmap of 1/scaleSize size cached per scale factor.
            if (scaleSize == 1 )  {
                resize = FrameCompositor.getCompositeBitmap();
            }else{
                resize = (Bitmap)cache.get(Integer.valueOf(scaleSize));
                if (resize == null) {
                    resize = Bitmap.createBitmap(FrameCompositor.getCompositeBitmap().getWidth() / scaleSize, FrameCompositor.getCompositeBitmap().getHeight() / scaleSize, Bitmap.Config.ARGB_8888);
                    // put returns the bitmap previously held under that key, which is recycled
                    // because it is no longer reachable through the cache.
                    Bitmap bitmap = (Bitmap)cache.put(Integer.valueOf(scaleSize), resize);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // inBitmap asks the decoder to reuse the target's memory, and that reuse requires
                // a mutable bitmap.
                option.inBitmap = resize;
                option.inMutable = true;
                option.inSampleSize = 1;
                resize = BitmapFactory.decodeByteArray((byte[]) ((GridCellPoints) cells.get(frameIndex)).bitmaps.get(scaleSize), 0,(((byte[]) ((GridCellPoints) cells.get(frameIndex)).bitmaps.get(scaleSize)).length), option);
            }catch(OutOfMemoryError error) {
                // Running out of memory while decoding resets the cell list the same way a failed
                // encode does.
                clearCells();
                return;
            }
            // workBitmap must be the bitmap behind resizeMap, because the decoded image is drawn
            // there and then read back from workBitmap.
            resizeMap.drawColor(0, PorterDuff.Mode.CLEAR);
            resizeMap.drawBitmap(resize, 0.0F, 0.0F, paint);
            // Source coordinates are in full-frame pixels, so they are divided by scaleSize: with
            // scale 2, a clip of (100,200,640,1160) samples (50,100,320,580).
            baseCanvas.drawBitmap(workBitmap, new Rect(src.left /scaleSize,src.top /scaleSize,src.right / scaleSize,src.bottom / scaleSize),dst, paint);
        }
    }
    /**
     * Draws every cell's clip window, then outlines that cell.
     */
    private void drawGridLayer(PixelFormat format,Paint paint,Canvas baseCanvas,Bitmap workBitmap,Canvas resizeMap,GridPreset req,int scaleSize) {
        Iterator cellIterator = req.cells.iterator();
        while(cellIterator.hasNext()) {
            GridCell cell = (GridCell) cellIterator.next();
            drawFrameLayer(format,paint,baseCanvas,workBitmap,resizeMap,cell,cell.clipRect,cell.rect, scaleSize);
            baseCanvas.drawRect(cell.rect, gridLinePaint);
        }
    }
    /**
     * Reads the frame's raw file, loads it into the composite bitmap and returns it as a
     * quality-100 JPEG, optionally downscaled. Returns null on any exception or out-of-memory
     * error. The composite bitmap is overwritten as a side effect.
     */
    private  synchronized byte[] encodeFrame(int  frameIndex,PixelFormat format,int  resizeRatio) {
        ByteArrayOutputStream buffer = null;
        byte[] bytes = null;
        try {
            int height = FrameCompositor.getHeight();
            int width = FrameCompositor.getWidth();
            Bitmap fg =  FrameCompositor.getCompositeBitmap();
            // YUV 4:2:0 frames are width*height*1.5 bytes and are expanded to 4:2:2, then to ABGR
            // in FrameCompositor's pixel array, before being copied into the bitmap.
            if (format == PixelFormat.YUV_420) {
                Helpers.readFile(yuvBuffer, FrameCompositor.getOriginPath(frameIndex), (int)(width * height * 1.5));
                ImageConverter.convertYUV420to422(yuvBuffer, width, height, yuv422Buffer, 0);
                ImageConverter.convertYUV422toABGR8888(FrameCompositor.getPixels() , width, height, yuv422Buffer, 0);
                fg.copyPixelsFromBuffer(IntBuffer.wrap(FrameCompositor.getPixels()));
            } else {
                // Other formats are read as 4 bytes per pixel and copied into the bitmap as they
                // are.
                Helpers.readFile(rgbaBuffer, FrameCompositor.getOriginPath(frameIndex), height * width << 2);
                fg.copyPixelsFromBuffer(ByteBuffer.wrap(rgbaBuffer));
            }
            buffer = new ByteArrayOutputStream();
            Bitmap resize = null;
            if ( resizeRatio == 1) {
                fg.compress( Bitmap.CompressFormat.JPEG,100,buffer);
            }else{
                // The downscale uses no filtering; a 1080x1920 frame at ratio 4 becomes 270x480.
                resize = Bitmap.createScaledBitmap(fg,fg.getWidth() / resizeRatio,fg.getHeight() / resizeRatio,false);
                resize.compress(Bitmap.CompressFormat.JPEG,100,buffer);
                resize.recycle();
            }
            bytes = (byte[])(buffer.toByteArray().clone());
            buffer.close();
            resize = null;
        } catch (Exception e) {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ignore) {
                }
            }
        } catch (OutOfMemoryError error) {
            // On out-of-memory, a collection is requested and null is returned, which callers
            // treat as an encode failure.
            System.gc();
            bytes = null;
        }
        return bytes;
    }
    final void notifyRequest(ClipEffect req) {
        if (listener != null) {
            listener.onSelectionChanged(req);
        }
    }
    static ClipEffect lastRequest = null;
    /**
     * Touches are handled only after a stripe or grid render and before clearRequest.
     */
    final boolean isActive() {
        return request != null && request.isStripeOrGrid();
    }

    /**
     * Builds or reuses the layout for req and draws it into the compositor's preview bitmap,
     * returning that bitmap.
     */
    private synchronized Bitmap renderGrid(ClipEffect req) {
        Bitmap grid = null;
        if (cells.size() == 0) {
            // With showFailedFrame, slots are created for every input frame, including those
            // beyond the composited frame count.
            int largeCount = req.showFailedFrame ? req.inputFrameCount : FrameCompositor.getFrameNum();
            for(int i = 0;i < largeCount;i++) {
                GridCellPoints cellPoint = new GridCellPoints();
                if (i < FrameCompositor.getFrameNum()) {
                    cellPoint.anchor.x = FrameCompositor.getFrame(i).cx;
                    cellPoint.anchor.y = FrameCompositor.getFrame(i).cy;
                }
                // A (0,0) anchor counts as missing, even for a frame whose centre really is at the
                // origin; it inherits the previous frame's anchor, or the frame centre for the
                // first frame.
                if (cellPoint.anchor.x != 0 || cellPoint.anchor.y != 0) {
                } else if (i > 0) {
                    cellPoint.anchor = new Point(((GridCellPoints)cells.get(i - 1)).anchor);
                } else {
                    cellPoint.anchor = new Point(FrameCompositor.getWidth() / 2,FrameCompositor.getHeight() / 2);
                }
                cells.add(cellPoint);
            }

        }
        grid = FrameCompositor.getPreviewBitmap();
        Canvas baseCanvas = new Canvas(grid);
        Rect src = new Rect(0, 0, grid.getWidth(), grid.getHeight());
        GridPreset req_1 = req.gridPreset;
        boolean updateGrid = false;
        // The layout is rebuilt when req has no preset, when there was no previous stripe or grid
        // request, or when the type, grid or stripe index, or frame range changed.
        if(req_1 == null || (request == null || !request.isStripeOrGrid() || request.type != req.type || request.gridIndex != req.gridIndex || request.stripeIndex != req.stripeIndex || request.startFrame != req.startFrame || request.endFrame != req.endFrame)) {
            updateGrid = true;
        }
        GridPreset setRequest = null;
        if (updateGrid) {
            baseCanvas.drawRect(src, blackPaint);
            GridPreset req_3 = new GridPreset();
            int defaultIndex = 0;
            if (req.type == EffectType.GRID) {
                defaultIndex = req.gridIndex;
            } else if (req.type == EffectType.STRIPE_H || req.type == EffectType.STRIPE_V) {
                defaultIndex = req.stripeIndex;
            }
            EffectType fixType = req.type;
            double fadeIndex = defaultIndex;
            String message = "fader value: " + fadeIndex + " (int) " + (int)fadeIndex;
            defaultIndex = (int)fadeIndex;
            List master = new ArrayList();
            List col = new ArrayList();
            // Shape tables as (columns, rows): the first holds the vertical stripe counts, the
            // second the horizontal ones, the third the grids.
            col.add(new Point2(2, 1));
            col.add(new Point2(3, 1));
            col.add(new Point2(4, 1));
            col.add(new Point2(5, 1));
            col.add(new Point2(6, 1));
            col.add(new Point2(7, 1));
            col.add(new Point2(8, 1));
            master.add(col);
            List row = new ArrayList();
            row.add(new Point2(1, 2));
            row.add(new Point2(1, 3));
            row.add(new Point2(1, 4));
            row.add(new Point2(1, 5));
            row.add(new Point2(1, 6));
            row.add(new Point2(1, 7));
            row.add(new Point2(1, 8));
            master.add(row);
            List grids = new ArrayList();
            grids.add(new Point2(2, 2));
            grids.add(new Point2(3, 2));
            grids.add(new Point2(4, 2));
            grids.add(new Point2(3, 3));
            grids.add(new Point2(5, 2));
            grids.add(new Point2(4, 3));
            grids.add(new Point2(4, 4));
            master.add(grids);
            int overIndex = 0;
            switch(fixType) {
                case GRID:
                    overIndex = 2;
                    break;
                case STRIPE_V:
                    overIndex = 0;
                    break;
                case STRIPE_H:
                    overIndex = 1;
                    break;
                default:
                    overIndex = 0;
                    break;
            }
            int maxLimit = ((List)master.get(overIndex)).size();
            // Only the upper end is clamped: any index past the table selects the last entry.
            if (defaultIndex >= maxLimit) {
                String message_2 = "index out of bounds: " + defaultIndex;
                defaultIndex = ((List)master.get(overIndex)).size();
                defaultIndex = defaultIndex - 1;
            }
            // The index is reversed, so 0 selects the largest shape. For a grid, index 0 gives
            // position 6, (4,4), while index 6 or more gives position 0, (2,2).
            defaultIndex = maxLimit - defaultIndex - 1;
            Point2 areas = (Point2)((List) master.get(overIndex)).get(defaultIndex);
            req_3.columns = areas.x;
            req_3.rows = areas.y;
            String message_3 = "new raw: " + req_3.columns + " col: " + req_3.rows;
            // spacingY divides the height by columns and spacingX divides the width by rows: (4,4)
            // on 1080x1920 gives cells 270 wide and 480 high.
            req_3.spacingY = (float)FrameCompositor.getHeight() / req_3.columns;
            req_3.spacingX = (float)FrameCompositor.getWidth() / req_3.rows;
            int frameCount = req.endFrame - req.startFrame + 1;
            String message_4 = "raw: " + req_3.columns + " col: " + req_3.rows + " cellH: " + req_3.spacingY + " W: " + req_3.spacingX + " frameCount: " + frameCount;
            req_3.cells = buildCells(req_3, req);
            // The preset is stored on req, so an unchanged follow-up request reaches the else
            // branch and reuses it.
            req.gridPreset = req_3;
            setRequest = req.gridPreset;
        } else {
            setRequest = req_1;
        }
        int width = FrameCompositor.getWidth();
        int height = FrameCompositor.getHeight();
        // The YUV buffers are allocated once and kept for later renders.
        if (req.imageFormat == PixelFormat.YUV_420 && (yuvBuffer == null || yuv422Buffer == null)) {
            yuvBuffer = new byte[(int)(width * height * 1.5)];
            yuv422Buffer = new byte[width * height << 1];
        }
        // The RGBA buffer is skipped only for YUV input with memory caching on; otherwise it is
        // allocated once.
        if ((req.imageFormat == PixelFormat.YUV_420 && FrameCompositor.isCacheMemoryEnabled()) || rgbaBuffer != null) {
        } else {
            rgbaBuffer = new byte[width * height << 2];
        }
        Rect dstRect = null;
        Iterator cellIterator = setRequest.cells.iterator();
        while(cellIterator.hasNext()) {
            GridCell cell = (GridCell) cellIterator.next();
            // Clip windows are recomputed on every render, because anchors and offsets in the cell
            // list can change between calls.
            cell.clipRect = computeCellRect(width, height, cell);
        }
        if (frameBitmap == null || frameCanvas == null) {
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
        }
        // While a cell is selected, the cached snapshot stands in for the per-cell drawing.
        if (cachedGrid != null && setRequest.selectedCell != null ) {
            baseCanvas.drawBitmap(cachedGrid, 0.0F, 0.0F, blackPaint);
        } else {
            GridPreset dest = setRequest;
            baseCanvas.drawRect(src, blackPaint);
            int columnCount = dest.getColumnCount();

            // Dragging the fader doubles the decode scale to make the JPEGs smaller, after first
            // raising 1 to 2: a count of 3 becomes 6 and a count of 1 becomes 4.
            columnCount = req.isFaderDragging ? (columnCount == 1 ? columnCount + 1 : columnCount) << 1 : columnCount;
            drawGridLayer(req.imageFormat,filterPaint, baseCanvas, frameBitmap, frameCanvas, dest,columnCount);
            if (!req.isFaderDragging ) {
                if (cachedGrid != null) {
                    cachedGrid.recycle();
                    cachedGrid = null;
                }
                drawFadeCells(grid, filterPaint, baseCanvas,dest);
                // The snapshot is refreshed only after a full-quality pass, so frames drawn during
                // a fader drag are never cached.
                cachedGrid = grid.copy(Bitmap.Config.RGB_565,false);
            }
        }
        // Horizontal separators are drawn only when both dimensions exceed one, at each multiple
        // of spacingY.
        if (setRequest.columns <= 1 || setRequest.rows <= 1 ){
        } else {
            for (int j = 1; j < setRequest.columns; j++) {
                baseCanvas.drawLine(0.0F, j * setRequest.spacingY, grid.getWidth(), j * setRequest.spacingY, gridLinePaint);
            }
        }
        // A selected cell is previewed as its whole frame, translucent and mapped around the cell,
        // with the clip window redrawn opaque in its own slot.
        if (setRequest.selectedCell != null) {
            baseCanvas.drawRect(src, dimPaint);
            Rect destRect = setRequest.selectedCell.rect;
            Rect srcRect = setRequest.selectedCell.clipRect;
            dstRect = mapRectToLayout(grid.getWidth(), grid.getHeight(), setRequest, destRect,srcRect);
            // The selection is decoded two scale steps coarser than the preset's column count.
            int sc = setRequest.getColumnCount() + 2;
            drawFrameLayer(req.imageFormat,ghostPaint, baseCanvas, frameBitmap, frameCanvas, setRequest.selectedCell,src,dstRect, sc);
            drawFrameLayer(req.imageFormat,filterPaint, baseCanvas, frameBitmap, frameCanvas,setRequest.selectedCell,setRequest.selectedCell.clipRect,setRequest.selectedCell.rect,sc);
            if(FrameCompositor.isCacheMemoryEnabled()) {
                Bitmap selBitmap = loadFrameBitmap(setRequest.selectedCell.index, grid.getWidth(), grid.getHeight());
                if (selBitmap != null) {
                    drawCellOverlay(grid, filterPaint, baseCanvas, setRequest, selBitmap,src, setRequest.selectedCell);
                }
            }
            baseCanvas.drawRect(dstRect, highlightPaint);
        }
        return grid;
    }

    /**
     * Drops every stored JPEG and the cell list itself; the next renderGrid rebuilds the list from
     * the frame anchors.
     */
    private void clearCells() {
        Iterator cellIterator = cells.iterator();
        while(cellIterator.hasNext()){
            GridCellPoints cell = (GridCellPoints) cellIterator.next();
            if(cell != null && cell.bitmaps != null) {
                cell.bitmaps.clear();
            }
        }
        cells.clear();
    }

    /**
     * request is updated only after drawing, so renderGrid compares req against the previous
     * call's effect.
     */
    public final Bitmap render(ClipEffect req) {
        Bitmap result = renderGrid(req);
        request = req;
        return result;
    }
    /**
     * With no previous request, the next render rebuilds its layout and touches are ignored until
     * then.
     */
    public final synchronized void clearRequest() {
        request = null;
    }
    public final void setViewSize(int width,int height) {
        viewWidth = width;
        viewHeight = height;
    }
    public final void setListener(GridSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Consumes all events while active. A single-pointer gesture the detector accepts ends there,
     * and an up event ends dragging and publishes a copy of the request with the selection
     * cleared. Inactive touches return false so the view keeps them.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        if (isActive()) {
            if (event.getPointerCount() == 1 && gestureDetector.onTouchEvent(event)) {
                result = true;
            } else {
                // Action 1 is ACTION_UP.
                if (event.getActionMasked() == 1) {
                    dragging = false;
                    ClipEffect req = new ClipEffect(request);
                    req.gridPreset.selectedCell = null;
                    req.isFaderDragging = false;
                    notifyRequest(req);
                }
                result = true;
            }
        }
        return result;
    }
}
