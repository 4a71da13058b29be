// Stands in for the device's hardware-composed TextureView surface: a SurfaceTexture once laid out, frames rendered into it, getBitmap.
package com.draratro.motionshot.stubs;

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

/**
 * Robolectric draws no hardware layer, so a TextureView never gets its SurfaceTexture. Here it
 * gets one after its first layout with a size (where the device makes it on the first draw); a
 * frame rendered into a Surface made from it is kept and reported with onSurfaceTextureUpdated,
 * and getBitmap scales the last frame to the asked size.
 */
@Implements(TextureView.class)
public class TextureViewShadow extends ShadowTextureView {
    private static final Map<SurfaceTexture, WeakReference<TextureViewShadow>> VIEWS =
            new WeakHashMap<SurfaceTexture, WeakReference<TextureViewShadow>>();

    @RealObject
    private TextureView realView;
    private Bitmap frame;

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
            view.frame = picture;
            view.realView.post(() -> {
                TextureView.SurfaceTextureListener listener = view.realView.getSurfaceTextureListener();
                if (listener != null && view.realView.getSurfaceTexture() == texture) {
                    listener.onSurfaceTextureUpdated(texture);
                }
            });
        }
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        if (bitmap != null && realView.isAvailable() && frame != null) {
            new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }
}
