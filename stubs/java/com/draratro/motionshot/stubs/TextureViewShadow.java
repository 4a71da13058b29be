// Stands in for the device's hardware-composed TextureView surface: a SurfaceTexture once laid out, frames rendered or drawn into it, shown and read back.
package com.draratro.motionshot.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric draws no hardware layer, so a TextureView never gets its SurfaceTexture. Here it
 * gets one after its first layout with a size (where the device makes it on the first draw); a
 * frame rendered into a Surface made from it, or drawn between lockCanvas and unlockCanvasAndPost,
 * is kept and reported with onSurfaceTextureUpdated; the view shows the last frame when its window
 * is drawn, and getBitmap scales it to the asked size.
 */
@Implements(TextureView.class)
public class TextureViewShadow extends ShadowTextureView {
    private static final Map<SurfaceTexture, WeakReference<TextureViewShadow>> VIEWS =
            new WeakHashMap<SurfaceTexture, WeakReference<TextureViewShadow>>();

    @RealObject
    private TextureView realView;
    private final SurfaceBuffer buffer = new SurfaceBuffer();

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
        if (realView.getSurfaceTexture() != null) {
            if (listener != null) {
                listener.onSurfaceTextureSizeChanged(realView.getSurfaceTexture(), width, height);
            }
        } else if (width > 0 && height > 0) {
            realView.post(this::makeAvailable);
        }
    }

    private void makeAvailable() {
        TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
        if (realView.getSurfaceTexture() == null && realView.isAttachedToWindow() && listener != null) {
            SurfaceTexture texture = new SurfaceTexture(false);
            ReflectionHelpers.setField(realView, "mSurface", texture);
            VIEWS.put(texture, new WeakReference<TextureViewShadow>(this));
            listener.onSurfaceTextureAvailable(texture, realView.getWidth(), realView.getHeight());
        }
    }

    /**
     * A decoder's rendered frame for the surface; the view hears of it on its own thread. The
     * surface is found by its name, which Surface(SurfaceTexture) takes from the texture.
     */
    static void render(Surface surface, Bitmap picture) {
        String name = ReflectionHelpers.getField(surface, "mName");
        for (Map.Entry<SurfaceTexture, WeakReference<TextureViewShadow>> entry : VIEWS.entrySet()) {
            TextureViewShadow view = entry.getValue().get();
            SurfaceTexture texture = entry.getKey();
            if (view == null || !texture.toString().equals(name)) {
                continue;
            }
            view.buffer.posted = picture;
            view.updated();
        }
    }

    private void updated() {
        SurfaceTexture texture = realView.getSurfaceTexture();
        realView.post(() -> {
            TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
            if (listener != null && texture != null && realView.getSurfaceTexture() == texture) {
                listener.onSurfaceTextureUpdated(texture);
            }
            realView.invalidate();
        });
    }

    @Implementation
    protected Canvas lockCanvas() {
        return lockCanvas(null);
    }

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        return realView.isAvailable() ? buffer.lock(realView.getWidth(), realView.getHeight(), dirty) : null;
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        if (buffer.post(canvas)) {
            updated();
        }
    }

    @Implementation
    protected void draw(Canvas canvas) {
        reflector(TextureViewReflector.class, realView).draw(canvas);
        if (realView.isAvailable()) {
            buffer.draw(canvas, realView.getWidth(), realView.getHeight());
        }
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        Bitmap frame = buffer.posted;
        if (bitmap != null && realView.isAvailable() && frame != null) {
            new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void draw(Canvas canvas);
    }
}
