package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

/**
 * Role of ViewLayoutChangeListener that nothing in the app builds (kind 0 is built only by ReadiumPageView, which
 * nothing builds); moved out unchanged: it needs ReadiumPageView of the fixed-layout navigator, which needs Readium
 * internals and classes that exist nowhere.
 */
final class ViewLayoutChangeListenerPending {
    public final int kind;
    public final Object target;

    ViewLayoutChangeListenerPending(int kind, Object holder) {
        this.kind = kind;
        this.target = holder;
    }

    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                ReadiumPageView holder = (ReadiumPageView) this.target;
                // Width and height are compared instead of edges, so moving the view without
                // resizing it does not lay the fixed page out again.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    holder.layoutFixedPage();
                }
                return;
        }
    }
}
