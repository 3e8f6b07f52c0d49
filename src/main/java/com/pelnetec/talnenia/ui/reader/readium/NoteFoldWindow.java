/*
 * Value pairing a path index with a list of note ids; equality and hashing use the list's
 * contents, not its identity.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.ArrayList;

public final class NoteFoldWindow {
    public final ArrayList noteIds;
    public final int pathIndex;

    /**
     * The list is stored as given, not copied, so later changes made by the caller also change
     * equals and hashCode.
     */
    public NoteFoldWindow(int pathIndex, ArrayList noteIds) {
        this.pathIndex = pathIndex;
        this.noteIds = noteIds;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // pathIndex is checked first, so the lists are compared only when the indexes agree.
        if (!(other instanceof NoteFoldWindow) || this.pathIndex != ((NoteFoldWindow) other).pathIndex || !this.noteIds.equals(((NoteFoldWindow) other).noteIds)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.noteIds.hashCode() + (Integer.hashCode(this.pathIndex) * 31);
    }

    public final String toString() {
        return "NoteFoldWindow(pathIndex=" + this.pathIndex + ", noteIds=" + this.noteIds + ")";
    }
}
