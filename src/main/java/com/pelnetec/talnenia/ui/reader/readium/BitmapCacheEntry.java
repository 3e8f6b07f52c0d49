/*
 * Pairs a bitmap with its bounds and a long page key. dirty starts false and factory starts as a
 * DrmDispatchFunction built with 20, and both can be reassigned later.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.graphics.Bitmap;
import android.graphics.Rect;

import kotlin.jvm.functions.Function0;

public final class BitmapCacheEntry {
    public final Bitmap bitmap;
    public final Rect bounds;
    public boolean dirty;
    public Function0 factory;
    public final long pageKey;

    public BitmapCacheEntry(long j, Rect rect, Bitmap bitmap) {
        this.pageKey = j;
        this.bounds = rect;
        this.bitmap = bitmap;
        this.factory = new com.pelnetec.talnenia.drm.DrmDispatchFunction(20);
    }
}
