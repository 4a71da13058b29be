// Stands in for the device's SurfaceView surface: made once the view is laid out, drawn through its holder, shown in the window.
package com.draratro.motionshot.stubs;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView has no surface. Here a laid-out, attached SurfaceView gets one of its
 * size, as the window server gives it: the holder's callbacks hear surfaceCreated and
 * surfaceChanged (again when the size changes) and surfaceDestroyed on detaching. lockCanvas draws
 * on the surface's buffer, and the last posted picture is what the view shows when its window is
 * drawn.
 */
@Implements(SurfaceView.class)
public class SurfaceViewShadow extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;
    private final Holder holder = new Holder();
    private final SurfaceBuffer buffer = new SurfaceBuffer();
    private boolean listening;
    private boolean created;
    private int width;
    private int height;

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        if (listening) {
            return;
        }
        listening = true;
        realView.addOnLayoutChangeListener((view, l, t, r, b, oldL, oldT, oldR, oldB) -> realView.post(this::update));
        realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                realView.post(SurfaceViewShadow.this::update);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                destroy();
            }
        });
    }

    private void update() {
        if (!realView.isAttachedToWindow() || realView.getWidth() <= 0 || realView.getHeight() <= 0) {
            return;
        }
        if (!created) {
            created = true;
            for (SurfaceHolder.Callback callback : callbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        if (width != realView.getWidth() || height != realView.getHeight()) {
            width = realView.getWidth();
            height = realView.getHeight();
            for (SurfaceHolder.Callback callback : callbacks()) {
                callback.surfaceChanged(holder, holder.getRequestedFormat(), width, height);
            }
        }
    }

    private void destroy() {
        if (created) {
            created = false;
            width = 0;
            height = 0;
            for (SurfaceHolder.Callback callback : callbacks()) {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** A copy, so that a callback may add or remove callbacks. */
    private SurfaceHolder.Callback[] callbacks() {
        return holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]);
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        buffer.draw(canvas, realView.getWidth(), realView.getHeight());
    }

    private final class Holder extends FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return created ? buffer.lock(width, height, dirty) : null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            if (buffer.post(canvas)) {
                realView.postInvalidate();
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }
    }
}
