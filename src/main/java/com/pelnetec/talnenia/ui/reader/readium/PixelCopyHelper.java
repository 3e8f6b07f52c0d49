/*
 * Starts an asynchronous PixelCopy of a window region into the given bitmap. The integer result
 * code is delivered to the callback on the main thread, because the Handler is bound to the main
 * looper.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Window;

import kotlin.jvm.functions.Function1;

public abstract class PixelCopyHelper {
    public static final void requestPixelCopy(Window window, Rect srcRect, Bitmap dest, Function1 callback) {
        PixelCopy.request(window, srcRect, dest, new PixelCopyListener(callback), new Handler(Looper.getMainLooper()));
    }
}
