/*
 * Implements sp.g_2 while holding a reference to a ReadiumReaderActivity, and declares no methods
 * of its own.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ActivityListener implements sp.g_2 {
    public final ReadiumReaderActivity this$0;

    public ActivityListener(ReadiumReaderActivity readiumReaderActivity) {
        this.this$0 = readiumReaderActivity;
    }
}
