/*
 * Rotates a view around the Y axis from fromDegrees to toDegrees, pivoting on the given centre
 * point. The Camera is created in initialize, which the animation framework calls before any
 * applyTransformation, and one instance is reused for every frame.
 */
package com.draratro.motionshot.edit;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private Camera camera;
    private final float centerX;
    private final float centerY;
    private final float fromDegrees;
    private final float toDegrees;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float toDegrees = this.toDegrees;
        float fromDegrees = this.fromDegrees;
        // Mixes the two angles linearly by interpolated time, so -90 to 0 at time 0.5 gives -45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore stop each frame's rotation from adding up on the shared Camera.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back afterwards makes the turn
        // pivot on the view's centre instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
