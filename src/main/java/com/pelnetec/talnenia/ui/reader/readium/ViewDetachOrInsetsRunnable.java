/*
 * Runnable that, chosen by kind when it runs, either detaches an ImageView from its parent or asks
 * for window insets to be dispatched to it again.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public final class ViewDetachOrInsetsRunnable implements Runnable {
    // 0 removes the view from its parent; any other value requests the window insets again
    public final int kind;
    public final ImageView $view;

    public ViewDetachOrInsetsRunnable(ImageView imageView, int kind) {
        this.kind = kind;
        this.$view = imageView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ViewParent parent = this.$view.getParent();
                // A null parent, or one that is not a ViewGroup, leaves the view in place.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(this.$view);
                }
                break;
            default:
                this.$view.requestApplyInsets();
                break;
        }
    }
}
