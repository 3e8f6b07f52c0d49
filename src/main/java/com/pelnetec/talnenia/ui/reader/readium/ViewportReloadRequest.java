/*
 * Wraps a LinkedHashMap and delegates equality and hashing to it. toString labels the value
 * ReaderViewportDataReloadRequest rather than using the class name.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.LinkedHashMap;

public final class ViewportReloadRequest {
    public final LinkedHashMap generationsByHref;

    /**
     * Stores the passed map itself, not a copy, so later edits to it show through.
     */
    public ViewportReloadRequest(LinkedHashMap visibleChapters) {
        this.generationsByHref = visibleChapters;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof ViewportReloadRequest other && this.generationsByHref.equals(other.generationsByHref);
    }

    public final int hashCode() {
        return this.generationsByHref.hashCode();
    }

    public final String toString() {
        return "ReaderViewportDataReloadRequest(generationsByHref=" + this.generationsByHref + ")";
    }
}
