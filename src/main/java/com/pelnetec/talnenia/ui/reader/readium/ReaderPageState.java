/*
 * Mutable per-page record. It has a fixed id, source, base size and page index, plus flags, a
 * scale, a ready callback and a segment list that change as the page is laid out.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class ReaderPageState {
    public boolean reflowed;
    public boolean scrolled;
    public boolean measured;
    public boolean dirty;
    public Function1 onReady;
    public boolean failed;
    public boolean loaded;
    public boolean visible;
    public double scale;
    public final long id;
    public final ObjectHolder source;
    public final float baseWidth;
    public final float baseHeight;
    public final int pageIndex;
    public final ArrayList segments;
    public float currentWidth;
    public float currentHeight;

    public ReaderPageState(long id, ObjectHolder source, float baseWidth, float baseHeight, int pageIndex) {
        this.id = id;
        this.source = source;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.pageIndex = pageIndex;
        // Starts empty, and each page instance owns its own list.
        this.segments = new ArrayList<>();
        // The current size starts equal to the base size, so an unscaled page reports its base
        // dimensions until something changes them. The flags start false, scale starts at 0.0 and
        // onReady starts null.
        this.currentWidth = baseWidth;
        this.currentHeight = baseHeight;
    }
}
