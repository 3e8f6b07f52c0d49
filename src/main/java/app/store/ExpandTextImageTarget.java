package app.store;

import android.graphics.drawable.Drawable;

import com.pelnetec.talnenia.ui.widgets.ExpandTextView;
import mb.c_2;

/**
 * An image target that stores the loaded drawable in the span and redraws the span's text view.
 */
public final class ExpandTextImageTarget extends c_2 {
    public final DrawableSpan holder;
    public ExpandTextImageTarget(int width, DrawableSpan drawableSpan, int height) {
        super(width, height);
        this.holder = drawableSpan;
    }
    @Override
    public final void b(Object obj, nb.c_2 transition) {
        DrawableSpan drawableSpan = this.holder;
        drawableSpan.icon = (Drawable) obj;
        ExpandTextView expandTextView = drawableSpan.textView;
        if (expandTextView != null) {
            // The text is rebuilt before layout and invalidate so that the new drawable is
            // measured and drawn.
            expandTextView.refreshText();
            expandTextView.requestLayout();
            expandTextView.invalidate();
            return;
        }
        expandTextView.requestLayout();
    }
    @Override
    public final void k(Drawable drawable) {
        // On clear the span drops its drawable, and no redraw is triggered here.
        this.holder.icon = null;
    }
}
