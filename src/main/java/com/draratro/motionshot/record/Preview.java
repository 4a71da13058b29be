/*
 * Hosts the back camera's preview in a TextureView, with a second transparent TextureView stacked
 * over it, and manages the camera's lifecycle, focus state and preview size. openCamera opens the
 * camera on a separate thread and waits up to 3 s for it. getSupportedSizes filters and sorts the
 * preview sizes once per view, findBestPreviewIndex picks an index, and selectPreviewSize stores
 * that size for restartPreview and onLayout. previewState decides in requestAutoFocus whether a
 * callback is just stored or attached after an autofocus pass. Many camera methods synchronize on
 * the view and return quietly when isCameraReady is false.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Point2;
import com.draratro.motionshot.Util.SizeAreaComparator;
import com.draratro.motionshot.setting.ResolutionLabelTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Preview extends RelativeLayout implements TextureView.SurfaceTextureListener {

    public Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public Preview(Context context) {
        super(context);

        init(context);
    }

    /**
     * Where onLayout last placed the preview, in this view's coordinates. It is empty until the
     * first layout.
     */
    private Rect previewRect = new Rect(0, 0, 0, 0);

    /**
     * Null until selectPreviewSize runs. Until then onLayout sizes from the view itself, and
     * restartPreview ends in its catch without starting the preview.
     */
    Camera.Size previewSize;

    /**
     * The filtered and sorted list of Camera.Size that getSupportedSizes caches for the life of
     * the view.
     */
    private List supportedSizes;

    RecordViewListener listener;

    /**
     * The last point passed to setFocusArea, in view pixels.
     */
    private Point2 touchPoint;

    public TextureView previewTexture;

    public TextureView overlayTexture;

    Camera camera;

    Camera.PreviewCallback previewCallback;

    /**
     * Focus states read by requestAutoFocus. NONE makes it ignore requests.
     */
    static final int WAITING = 0, ASSERT_FOCUS = 1, FOCUSED_LOCK = 2, NONE = 3;

    int previewState = WAITING;

    private Thread focusThread;

    private Thread cameraOpenThread;

    /**
     * Set when openCamera gives up after 3 s of waiting.
     */
    boolean openTimedOut = false;

    /**
     * True while releaseCamera tears down the camera. This makes isCameraReady false, so other
     * calls back out.
     */
    public boolean releasing = false;

    /**
     * Once this is set, startSurfaceTask does nothing.
     */
    public boolean destroyed = false;

    private StartPreviewTask surfaceTask;

    private void init(Context context) {
        previewTexture = new TextureView(context);
        previewTexture.setOpaque(false);
        previewTexture.setSurfaceTextureListener(this);
        // Added first, so it is child 0, the view that onLayout positions.
        addView(previewTexture);

        overlayTexture = new TextureView(context);
        overlayTexture.setOpaque(false);
        // Added second, so it is drawn above the preview. It has no texture listener.
        addView(overlayTexture);
    }

    final synchronized Camera openCamera() {
        if (!isCameraReady()) {
            try {
                int cameraCount = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // Falls back to id 0 when no back-facing camera is found, including when there are
                // no cameras at all.
                int cameraId = 0;
                for (int id = 0; id < cameraCount; id++) {
                    Camera.getCameraInfo(id, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = id;
                        break;
                    }
                }
                cameraOpenThread = new Thread(new CameraOpenRunnable(this, cameraId));
                cameraOpenThread.start();
                openTimedOut = false;
                long start = System.currentTimeMillis();
                long wait = 3000;
                // Polls until the camera is ready, 3 s pass, or the opening thread ends. wait(100)
                // gives up this view's monitor meanwhile, so other synchronized methods can run.
                // The returned camera may still be null.
                while (!isCameraReady() && !openTimedOut && cameraOpenThread.isAlive()) {
                    wait(100);
                    if (System.currentTimeMillis() > start + wait) {
                        openTimedOut = true;
                    }
                }

            } catch (Exception e) {
            }
        }
        return camera;
    }

    /**
     * AutoExposureLockとAutoWhiteBalanceLockを解除する
     */
    final boolean unlockAutoLocks() {

        // Returns true only when a lock was on and a clear was sent, even if setParameters then
        // failed. The method is not synchronized itself; clearCallback calls it while holding the
        // lock.
        boolean needsSet = false;

        if (!isCameraReady()) {
            return false;
        }
        // The exposure and white-balance lock calls exist from API 14, so older systems get false.
        if (Build.VERSION.SDK_INT >= 14) {

            // AutoExpos とAutoWlitebsalのロック解除

            Camera.Parameters cameraParam = camera.getParameters();
            if (cameraParam.isAutoWhiteBalanceLockSupported()
                    && cameraParam.getAutoWhiteBalanceLock()) {
                cameraParam.setAutoWhiteBalanceLock(false);
                needsSet = true;
            }
            if (cameraParam.isAutoExposureLockSupported()
                    && cameraParam.getAutoExposureLock()) {
                cameraParam.setAutoExposureLock(false);
                needsSet = true;
            }

            if (needsSet) {
                try {
                    camera.setParameters(cameraParam);
                } catch (Exception e) {
                }
            }
        }
        return needsSet;

    }

    /**
     * AutoExposureLockとAutoWhiteBalanceLockする
     */
    final synchronized void lockAutoLocks() {
        try {
            if (!isCameraReady()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 14) {

                // AutoExpos とAutoWlitebsalのロック
                Camera.Parameters cameraParam = camera.getParameters();
                // Parameters are written back only when a lock actually changed.
                boolean needsSet = false;
                if (cameraParam.isAutoWhiteBalanceLockSupported()
                        && !cameraParam.getAutoWhiteBalanceLock()) {
                    cameraParam.setAutoWhiteBalanceLock(true);
                    needsSet = true;
                }
                if (cameraParam.isAutoExposureLockSupported()
                        && !cameraParam.getAutoExposureLock()) {
                    cameraParam.setAutoExposureLock(true);
                    needsSet = true;
                }
                if (needsSet) {
                    try {
                        camera.setParameters(cameraParam);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public final synchronized void restartPreview() {
        try {
            // The state goes back to WAITING even when no camera is ready.
            previewState = WAITING;

            if (!isCameraReady()) {
                return;
            }
            // Focus is cancelled and the size set before the texture is bound and the preview
            // started. requestLayout then lets onLayout resize for the new size. Any failure ends
            // silently.
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);
            camera.setPreviewTexture(previewTexture.getSurfaceTexture());
            camera.startPreview();
            requestLayout();
        } catch (Exception e) {
        }
    }

    public final void selectPreviewSize(int index) {
        List sizeList = getSupportedSizes();
        if (sizeList != null) {
            // index must fit the filtered list, which has the same order findBestPreviewIndex
            // counts in. With no camera, nothing happens.
            previewSize = (Camera.Size) sizeList.get(index);
        }
    }

    public final synchronized void setFocusArea(int x, int y) {
        try {
            if (!isCameraReady()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 14) {
                Camera.Parameters params = camera.getParameters();
                if (params.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();

                    float focusAreaSize = 50;
                    // Maps view pixels into the camera's area space of -1000 to 1000. On a
                    // 1000-px-wide view, x = 750 gives 500, so left is 450 and right is 550. At x
                    // = width the box is clipped to left 950 and right 1000.
                    float x1 = (float) (x / (float) this.getWidth() - 0.5) * 2000f;
                    float y1 = (float) (y / (float) this.getHeight() - 0.5) * 2000f;
                    int left = (int) Math.max(x1 - focusAreaSize, -1000f);
                    int top = (int) Math.max(y1 - focusAreaSize, -1000f);
                    int right = Math.min(left + (int) (2 * focusAreaSize), 1000);
                    int bottom = Math.min(top + (int) (2 * focusAreaSize), 1000);

                    Rect area = new Rect(left, top, right, bottom);
                    // A single area with weight 1000 replaces any earlier areas.
                    focusAreas.add(new Camera.Area(area, 1000));
                    params.setFocusAreas(focusAreas);
                    camera.setParameters(params);
                }
                // The point is kept even when the camera supports no focus areas.
                touchPoint = new Point2(x, y);
            }
        } catch (RuntimeException e) {
        }
    }

    public final void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    public final void setListener(RecordViewListener listener) {
        this.listener = listener;
    }

    final public int findBestPreviewIndex() {
        List sizes = getSupportedSizes();
        if (sizes == null) {
            return 0;
        }
        // Prefers sizes within 0.3 of 4:3 that fit in 640×480, choosing the widest. i also counts
        // skipped sizes, so it indexes the same list. With 320×240, 640×480 and 800×600, the
        // result is 1.
        double targetRatio = (double) 4 / 3;
        double minDiff = Double.MAX_VALUE;
        int bestIndex = 0;
        int i = 0;

        Camera.Size bestSize = null;
        Iterator iterator = sizes.iterator();
        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.3) {
                i++;
                continue;
            }

            int h = 480 - size.height;
            int w = 640 - size.width;
            // Strict < keeps the first of several equal widths.
            if (h >= 0 && w >= 0 && w < minDiff) {
                minDiff = w;
                bestIndex = i;
                bestSize = size;
            }
            i++;
        }

        // When no near-4:3 size fits, the result is index 0.
        if (bestSize == null) {
            iterator = sizes.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = (Camera.Size) iterator.next();
                int h = 480 - size.height;
                int w = 640 - size.width;
                if (h >= 0 && w >= 0 && w < minDiff) {
                    minDiff = w;
                    bestIndex = 0;
                }

            }
        }
        return bestIndex;
    }

    public final synchronized void requestAutoFocus(Camera.PreviewCallback callback) {
        if (!isCameraReady()) {
            return;
        }
        // While waiting or focusing, the callback is only stored. Once focus is locked, an
        // autofocus runs first with SetPreviewCallbackAfterFocus, and a failure reports a frame to
        // the listener at once. NONE and other values are ignored.
        switch (previewState) {
            case WAITING:
            case ASSERT_FOCUS:
                previewCallback = callback;
                break;
            case FOCUSED_LOCK:
                try {
                    camera.autoFocus(new SetPreviewCallbackAfterFocus(this, callback));
                } catch (Exception e) {
                    listener.onFrame();
                }
                break;
            default:
                break;
        }

    }

    public final Rect getPreviewRect() {
        return previewRect;
    }

    public final synchronized List getSupportedSizes() {
        if (!isCameraReady()) {
            return null;
        }
        // Computed once per view, so later calls return the same list.
        if (supportedSizes != null) {
            return supportedSizes;
        }
        Camera.Parameters params = camera.getParameters();
        // The list is copied, so removals leave the camera's own list alone.
        List sizes = new ArrayList(params.getSupportedPreviewSizes());
        Iterator sizesIterator = sizes.iterator();
        ResolutionLabelTable resolutionLabelTable =
                new ResolutionLabelTable();
        // The size cap follows the heap limit. 40 MiB or less allows 640×480, more than 60 MiB
        // allows 1280×720, and between them 960×640. With a 48 MiB heap, for example, 1280×720 is
        // dropped.
        boolean memoryIsEnough = 40 * 1024 * 1024 < Runtime.getRuntime().maxMemory();
        int maxWidth = 1280;
        int maxHeight = 640;
        if (!memoryIsEnough) {
            maxWidth = 640;
            maxHeight = 480;
        } else if (60 * 1024 * 1024 < Runtime.getRuntime().maxMemory()) {
            maxWidth = 1280;
            maxHeight = 720;
        } else {
            maxWidth = 960;
            maxHeight = 640;
        }
        while (sizesIterator.hasNext()) {
            Camera.Size size = (Camera.Size) sizesIterator.next();
            // Removes nulls, sizes above the cap or below 320×240, and sizes with no name in
            // ResolutionLabelTable.
            if (size == null) {
                sizesIterator.remove();
            } else if (size.width > maxWidth || size.height > maxHeight
                    || size.width < 320 || size.height < 240) {
                sizesIterator.remove();
            } else if (resolutionLabelTable.findName(size.width,
                    size.height) == null) {
                sizesIterator.remove();
            }
        }
        // SizeAreaComparator sets the final order, and the indexes used by findBestPreviewIndex
        // and selectPreviewSize refer to this sorted list.
        Collections.sort(sizes, new SizeAreaComparator());
        supportedSizes = sizes;
        return supportedSizes;
    }

    public final Camera.Size getPreviewSize() {
        return previewSize;
    }

    public final void startSurfaceTask() {
        // Needs an available SurfaceTexture and a view not marked destroyed. The task is kept so
        // releaseCamera can cancel it.
        if (!previewTexture.isAvailable() || destroyed) {
            return;
        }
        surfaceTask = new StartPreviewTask(this, previewTexture.getSurfaceTexture());
        surfaceTask.execute(new Void[0]);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (isCameraReady()) {
            // Returning true lets the TextureView release the SurfaceTexture, which happens after
            // the camera is released.
            releaseCamera();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public final Point2 getTouchPoint() {
        return touchPoint;
    }

    public final void startFocusThread() {

        // Only one focus thread runs at a time. A second call while it is alive does nothing.
        if (focusThread != null && focusThread.isAlive()) {
            return;
        }

        previewState = ASSERT_FOCUS;

        // listener must be set before this call. The state is already ASSERT_FOCUS when the thread
        // starts.
        listener.onPreviewStopped();
        focusThread = new Thread(new AutoFocusRunnable(this));
        focusThread.start();
    }

    public final boolean isCameraReady() {
        return (camera != null) && (!releasing);
    }

    public final synchronized void clearCallback() {
        if (camera != null) {
            // Drops the stored callback and undoes the exposure and white-balance locks.
            previewCallback = null;
            unlockAutoLocks();
        }
    }

    public final synchronized void releaseCamera() {
        // Waits for a pending open to finish before deciding whether there is a camera to release.
        if (cameraOpenThread != null && cameraOpenThread.isAlive()) {
            try {
                cameraOpenThread.join();
            } catch (InterruptedException e) {
            }
        }
        if (surfaceTask != null) {
            // The start task is cancelled with interrupt, even when no camera is ready.
            surfaceTask.cancel(true);
        }
        if (!isCameraReady()) {
            return;
        }
        try {
            // releasing is true during teardown, so isCameraReady reads false. On any failure it
            // is reset, and release is still tried once.
            releasing = true;
            camera.setPreviewCallback(null);
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.release();
            camera = null;
            releasing = false;
        } catch (Exception e) {
            releasing = false;
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    public final synchronized boolean isAutoExposureLocked() {
        // Below API 14, or without a ready camera, this reports false.
        if (Build.VERSION.SDK_INT >= 14) {
            if (!isCameraReady()) {
                return false;
            } else {
                Camera.Parameters params = camera.getParameters();
                if (params != null) {
                    return params.isAutoExposureLockSupported()
                            && params.getAutoExposureLock();
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public final int getState() {
        return previewState;
    }

    public final boolean isCameraOpening() {
        // True only while the opening thread is alive.
        return (cameraOpenThread == null) ? false : cameraOpenThread.isAlive();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int previewWidth, previewHeight;

        if (previewSize == null) {
            previewWidth = getWidth();
            previewHeight = getHeight();
        } else {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        }

        if (getChildCount() > 0) {
            View child = getChildAt(0);

            Point2 screenSize = AppUtils.getScreenSize(getContext());

            // Width comes from screenSize.y and height from screenSize.x. Each falls back to this
            // view's bounds when it is zero.
            int layoutWidth = screenSize.y;
            if (layoutWidth == 0) {
                layoutWidth = r - l;

            }

            int layoutHeight = screenSize.x;
            if (layoutHeight == 0) {
                layoutHeight = b - t;
            }
            int width;

            if (previewHeight > 0) {
                // Keeps the preview's aspect ratio at full height. A layout 1080 high with a
                // 640×480 preview gives a width of 1440.
                width = layoutHeight * previewWidth / previewHeight;
            } else {
                width = layoutWidth;
            }

            ViewGroup.LayoutParams lp = previewTexture.getLayoutParams();
            lp.width = width;
            lp.height = layoutHeight;
            previewTexture.setLayoutParams(lp);

            ViewGroup.LayoutParams lpOverlay = overlayTexture.getLayoutParams();
            lpOverlay.width = width;
            lpOverlay.height = layoutHeight;
            overlayTexture.setLayoutParams(lpOverlay);

            // This equals width whenever layoutHeight is not zero.
            int newWidth = width * layoutHeight / layoutHeight;
            int rightDiff = newWidth - layoutWidth;
            // A preview narrower than the layout, or more than 16 px wider, is centred. With a
            // layout of 1920 and a width of 1440, it spans 240 to 1680. A width up to 16 px over
            // fills the layout exactly.
            if (rightDiff > 16 || rightDiff < 0) {
                child.layout((layoutWidth - newWidth) / 2, 0, ((layoutWidth + newWidth)) / 2,
                        layoutHeight);
                overlayTexture.layout((layoutWidth - newWidth) / 2, 0,
                        ((layoutWidth + newWidth)) / 2,
                        layoutHeight);
                // previewRect records where both textures were placed, for getPreviewRect.
                previewRect.set((layoutWidth - newWidth) / 2, 0, ((layoutWidth + newWidth)) / 2,
                        layoutHeight);
            } else {
                child.layout(0, 0, layoutWidth, layoutHeight);
                overlayTexture.layout(0, 0, layoutWidth, layoutHeight);
                previewRect.set(0, 0, layoutWidth, layoutHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the size the parent allows. The children are not measured here; onLayout sets
        // their size through layout params.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
