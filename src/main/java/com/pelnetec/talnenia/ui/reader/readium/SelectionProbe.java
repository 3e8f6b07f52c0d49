/*
 * Value object with one boolean flag, compared by that flag.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class SelectionProbe {
    public final boolean nonSelectableOnly;

    public SelectionProbe(boolean nonSelectableOnly) {
        this.nonSelectableOnly = nonSelectableOnly;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SelectionProbe)) return false;
        return this.nonSelectableOnly == ((SelectionProbe) other).nonSelectableOnly;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the two states hash
        // differently.
        return Boolean.hashCode(this.nonSelectableOnly);
    }

    @Override
    public String toString() {
        return "SelectionProbe(nonSelectableOnly=" + this.nonSelectableOnly + ")";
    }
}
