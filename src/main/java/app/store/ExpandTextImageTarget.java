/*
 * Glide target that stores a loaded drawable in its DrawableSpan and makes the span's
 * ExpandTextView render again. When Glide clears the load, the span's drawable is set back to
 * null.
 */
package app.store;

import android.graphics.drawable.Drawable;

import com.pelnetec.talnenia.ui.widgets.ExpandTextView;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ExpandTextImageTarget extends CustomTarget<Drawable> {
    public final DrawableSpan holder;
    /**
     * The width and height are passed to CustomTarget as the size requested for the load.
     */
    public ExpandTextImageTarget(int width, DrawableSpan drawableSpan, int height) {
        super(width, height);
        this.holder = drawableSpan;
    }
    @Override
    public final void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
        DrawableSpan drawableSpan = this.holder;
        drawableSpan.setDrawable(obj);
        ExpandTextView expandTextView = drawableSpan.getTextView();
        if (expandTextView != null) {
            // refreshText is called before requestLayout and invalidate, so the new layout and the
            // redraw use the span with its updated drawable.
            expandTextView.refreshText();
            expandTextView.requestLayout();
            expandTextView.invalidate();
            return;
        }
        if (expandTextView != null) {
            expandTextView.requestLayout();
        }
    }
    @Override
    public final void onLoadCleared(Drawable drawable) {
        // Dropping the drawable here stops the span from keeping a resource that Glide has
        // cleared.
        this.holder.setDrawable(null);
    }
}
