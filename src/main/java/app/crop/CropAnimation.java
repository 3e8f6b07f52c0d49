/*
 * Animates a crop change over 300 ms by blending three things linearly from start to end values:
 * the overlay's crop window rectangle, eight image bound coordinates passed to the overlay, and
 * the nine values of the image view's matrix. The caller fills the public start and end fields
 * before starting the animation. Arrays begin as zeros and RectF() is empty, so an unfilled field
 * animates from or to zero. Each frame writes the blended values into the current fields, pushes
 * them to both views and redraws both. When the animation ends it is cleared from the image view.
 */
package app.crop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.pelnetec.talnenia.tools.util.crop.CropOverlayView;

public final class CropAnimation extends Animation implements Animation.AnimationListener {
    public final CropOverlayView overlayView;
    public final float[] startPoints;
    public final float[] endPoints;
    public final RectF startRect;
    public final RectF endRect;
    public final float[] startMatrix;
    public final float[] endMatrix;
    public final ImageView imageView;
    public final RectF currentRect;
    public final float[] currentPoints;
    public final float[] currentMatrix;

    public CropAnimation(ImageView imageView, CropOverlayView overlayView) {
        this.startPoints = new float[8];
        this.endPoints = new float[8];
        this.startRect = new RectF();
        this.endRect = new RectF();
        this.startMatrix = new float[9];
        this.endMatrix = new float[9];
        this.currentRect = new RectF();
        this.currentPoints = new float[8];
        this.currentMatrix = new float[9];
        this.imageView = imageView;
        this.overlayView = overlayView;
        this.setDuration(300L);
        // Fill-after keeps the last frame's transformation once the animation has finished.
        this.setFillAfter(true);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
        // The animation is its own listener, so onAnimationEnd can detach it from the image view.
        this.setAnimationListener(this);
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        RectF start = this.startRect;
        RectF end = this.endRect;
        RectF current = this.currentRect;

        // Each edge is start + (end - start) * t, so a left edge going from 10 to 30 at t 0.5 is
        // 20.
        current.left = (end.left - start.left) * interpolatedTime + start.left;
        current.top = (end.top - start.top) * interpolatedTime + start.top;
        current.right = (end.right - start.right) * interpolatedTime + start.right;
        current.bottom = (end.bottom - start.bottom) * interpolatedTime + start.bottom;

        this.overlayView.setCropWindowRect(current);

        // The points use the same blend, element by element over all eight values.
        for (int i = 0; i < this.currentPoints.length; ++i) {
            float startPoint = this.startPoints[i];
            this.currentPoints[i] = (this.endPoints[i] - startPoint) * interpolatedTime + startPoint;
        }

        // The overlay gets the image view's current width and height along with the blended
        // points.
        this.overlayView.setImageBounds(this.imageView.getWidth(), this.imageView.getHeight(), this.currentPoints);

        for (int i = 0; i < this.currentMatrix.length; ++i) {
            float startValue = this.startMatrix[i];
            this.currentMatrix[i] = (this.endMatrix[i] - startValue) * interpolatedTime + startValue;
        }

        // The view's matrix is overwritten in place with the nine blended values, the count
        // Matrix.setValues needs, and then set back on the view.
        Matrix matrix = this.imageView.getImageMatrix();
        matrix.setValues(this.currentMatrix);
        this.imageView.setImageMatrix(matrix);
        // Both views are invalidated so the new window, bounds and matrix are drawn on the same
        // frame.
        this.imageView.invalidate();
        this.overlayView.invalidate();
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.imageView.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
