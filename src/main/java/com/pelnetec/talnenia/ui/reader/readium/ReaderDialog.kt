/*
 * Shows Compose content in a dialog the user cannot cancel, and styles its window at the end of
 * onCreate and again on every onStart.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView

class ReaderDialog(context: Context, themeResId: Int) : d.n_2(context, themeResId) {

    /**
     * Does nothing when the dialog has no window; the attributes are read, changed and written
     * back with setAttributes so the dimAmount change reaches the window.
     */
    public fun applyDialogWindowStyle() {
        var window2: Window? = getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawable(ColorDrawable(0));
            window2.addFlags(2);
            val attributes: WindowManager.LayoutParams = window2.getAttributes();
            attributes.dimAmount = 0.5f;
            window2.setAttributes(attributes);
            window2.setLayout(-1, -2);
            window2.setGravity(17);
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Both back-key cancel and outside touches are turned off, so only a call to dismiss
        // closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        val context: Context = getContext();
        val composeView = ComposeView(context);
        composeView.setViewCompositionStrategy(v2.o1_2.c);
        composeView.setContent(o1.j_2(a1.r0_2(29, this), -899367179, true));
        setContentView(composeView);
        applyDialogWindowStyle();
    }

    public override fun onStart() {
        super.onStart();
        applyDialogWindowStyle();
    }
}
