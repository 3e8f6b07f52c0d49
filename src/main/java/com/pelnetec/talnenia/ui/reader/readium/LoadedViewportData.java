/*
 * Immutable bundle of four LinkedHashMaps loaded for a viewport: bookmarks, bookmark page paths,
 * notes and text lengths. Equality and hashing use each map's own equals and hashCode, so two
 * instances match when all four maps hold the same entries, whatever their insertion order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.LinkedHashMap;

public final class LoadedViewportData {
    public final LinkedHashMap bookmarks;
    public final LinkedHashMap bookmarkPagePaths;
    public final LinkedHashMap notes;
    public final LinkedHashMap textLengths;

    public LoadedViewportData(LinkedHashMap bookmarks, LinkedHashMap bookmarkPagePaths, LinkedHashMap notes, LinkedHashMap textLengths) {
        this.bookmarks = bookmarks;
        this.bookmarkPagePaths = bookmarkPagePaths;
        this.notes = notes;
        this.textLengths = textLengths;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LoadedViewportData) {
                LoadedViewportData loadedViewportData = (LoadedViewportData) obj;
                if (this.bookmarks.equals(loadedViewportData.bookmarks) && this.bookmarkPagePaths.equals(loadedViewportData.bookmarkPagePaths) && this.notes.equals(loadedViewportData.notes) && this.textLengths.equals(loadedViewportData.textLengths)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The steps give ((b*31 + p)*31 + n)*31 + t, where b, p, n and t are the hashes of the
        // four maps; int overflow just wraps.
        int hash = this.bookmarks.hashCode() * 31;
        int withPagePaths = (this.bookmarkPagePaths.hashCode() + hash) * 31;
        int withNotes = (this.notes.hashCode() + withPagePaths) * 31;
        return this.textLengths.hashCode() + withNotes;
    }

    @Override
    public final String toString() {
        // The maps print through their own toString, so large maps produce long text.
        return "LoadedViewportData(bookmarks=" + this.bookmarks + ", bookmarkPagePaths=" + this.bookmarkPagePaths + ", notes=" + this.notes + ", textLengths=" + this.textLengths + ")";
    }
}
