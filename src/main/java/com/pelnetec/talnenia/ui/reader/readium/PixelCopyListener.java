/*
 * Adapts a Kotlin one-argument function to PixelCopy's finish listener by passing the copy result
 * code to it, boxed as an Integer.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.PixelCopy;

import kotlin.jvm.functions.Function1;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Function1 callback;

    public PixelCopyListener(Function1 function1) {
        this.callback = function1;
    }

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int i) {
        this.callback.invoke(Integer.valueOf(i));
    }
}
