package com.pelnetec.talnenia.ui.reader.readium;

import android.os.Trace;

/** Publishes the number of loaded hrefs as a trace counter. */
public final class ReaderTrace {
    public static final ReaderTrace INSTANCE = new ReaderTrace();
    /**
     * Trace.setCounter requires API level 29 or higher.
     */
    public final void setLoadedHrefs(long v) { Trace.setCounter("wd_loaded_hrefs", v); }
}
