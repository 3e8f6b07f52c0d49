/*
 * FixedPageView subclass that adds only two shared static DecorationGrouper instances, built with
 * the arguments 6 and 7, and passes its constructor arguments straight to the parent.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.content.Context;

import app.reader5.ReaderViewMode;

public final class ReadiumPageView2 extends FixedPageView {
    public static final DecorationGrouper pageTag = new DecorationGrouper(6);
    public static final DecorationGrouper catalogTag = new DecorationGrouper(7);

    public ReadiumPageView2(Context context, FixedPageHost adapter, ReaderViewMode readerViewMode) {
        super(context, adapter, readerViewMode);
    }
}
