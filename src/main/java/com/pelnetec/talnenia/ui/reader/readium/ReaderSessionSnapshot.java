/*
 * Plain mutable set of reader session values (position by spine, page and href, display settings
 * and timings) with no logic; callers read and write the fields directly.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderSessionSnapshot {
    public int brightness;
    public boolean isRestored;
    public long bookmarkTimestamp;
    public float zoomScale;
    public long durationMillis;
    public int pageIndex;
    public long offsetMillis;
    public int spineIndex;
    public int revision;
    public long lastTimestamp;
    public int columnCount;
    public String href;
    public int fontSize;
}
