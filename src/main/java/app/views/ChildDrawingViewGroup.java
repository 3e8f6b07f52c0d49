/*
 * A ViewGroup that takes no part in layout. Measuring always gives 0 by 0, onLayout, requestLayout
 * and forceLayout do nothing, and the base reports no children. invalidateChildInParent returns
 * null, which stops an invalidation from travelling further up the parent chain. drawChildInBatch
 * is its only drawing entry point.
 */
package app.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.Canvas;

public abstract class ChildDrawingViewGroup extends ViewGroup {
    @Override // android.view.View
    public final void forceLayout() {
    }

    /**
     * Exposes the protected ViewGroup.drawChild, drawing onto the canvas obtained from
     * AndroidCanvas_androidKt.getNativeCanvas.
     */
    public final void drawChildInBatch(Canvas canvas, View view, long drawingTime) {
        super.drawChild(AndroidCanvas_androidKt.getNativeCanvas(canvas), view, drawingTime);
    }

    @Override // android.view.ViewGroup
    public int getChildCount() {
        return 0;
    }

    @Override // android.view.ViewParent, android.view.ViewGroup
    public final ViewParent invalidateChildInParent(int[] iArr, Rect rect) {
        return null;
    }

    @Override // android.view.ViewGroup, android.view.ViewParent
    public final void requestLayout() {
    }

    public ChildDrawingViewGroup(Context context) {
        super(context);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 0 by 0, whatever the measure specs ask for.
        setMeasuredDimension(0, 0);
    }

    @Override // android.view.ViewGroup
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
