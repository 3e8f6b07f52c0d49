/*
 * Mutable holder that pairs a page index with a ScrollOffsetRepair locator.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class PageLocation {
    public int pageIndex;
    public ScrollOffsetRepair locator;
}
