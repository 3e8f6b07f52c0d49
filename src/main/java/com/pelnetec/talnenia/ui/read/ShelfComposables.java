package com.pelnetec.talnenia.ui.read;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Runnable that requests window insets or shows the soft keyboard for a view, depending on kind. */
public final class ShelfComposables implements Runnable {
    public final int kind;
    public final View view;
    public ShelfComposables(int kind, View view) { this.kind = kind; this.view = view; }
    @Override
    public final void run() {
        // Kinds 0 and 1 do the same thing; any kind other than 0, 1 or 2 falls to the default
        // branch.
        switch (kind) {
            case 0:
                view.requestApplyInsets();
                break;
            case 1:
                view.requestApplyInsets();
                break;
            case 2:
                InputMethodManager m = view.getContext().getSystemService(InputMethodManager.class);
                // The default branch passes 0, meaning no flags.
                m.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                break;
            default:
                InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(view, 0);
        }
    }
}
