package com.pelnetec.talnenia.ui.reader.readium;

import java.util.LinkedHashMap;

/**
 * The four maps are kept by reference and never copied. A later change to any of them also changes
 * equals, hashCode and toString here.
 */
public final class LoadedViewportData {
    public final LinkedHashMap bookmarks;
    public final LinkedHashMap bookmarkPagePaths;
    public final LinkedHashMap notes;
    public final LinkedHashMap textLengths;

    public LoadedViewportData(LinkedHashMap linkedHashMap, LinkedHashMap linkedHashMap2, LinkedHashMap linkedHashMap3, LinkedHashMap linkedHashMap4) {
        this.bookmarks = linkedHashMap;
        this.bookmarkPagePaths = linkedHashMap2;
        this.notes = linkedHashMap3;
        this.textLengths = linkedHashMap4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LoadedViewportData) {
                LoadedViewportData loadedViewportData = (LoadedViewportData) obj;
                // Map equality ignores insertion order, so the same entries in a different order
                // compare equal.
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
        // Every map must be non-null. Hashing walks every entry, so the cost grows with map size.
        int i = this.bookmarks.hashCode() * 31;
        int i1 = (this.bookmarkPagePaths.hashCode() + i) * 31;
        int i2 = (this.notes.hashCode() + i1) * 31;
        return this.textLengths.hashCode() + i2;
    }

    @Override
    public final String toString() {
        return "LoadedViewportData(bookmarks=" + this.bookmarks + ", bookmarkPagePaths=" + this.bookmarkPagePaths + ", notes=" + this.notes + ", textLengths=" + this.textLengths + ")";
    }
}
