/*
 * Immutable placement of a foreground frame, made of an index and a translationZ value, with value
 * equality.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderForegroundFramePlacement {
    public final int index;
    public final float translationZ;

    /**
     * Arguments are translationZ then index, opposite to the order used in the fields, hashCode
     * and toString.
     */
    public ReaderForegroundFramePlacement(float translationZ, int index) {
        this.index = index;
        this.translationZ = translationZ;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReaderForegroundFramePlacement)) {
            return false;
        }
        ReaderForegroundFramePlacement readerForegroundFramePlacement = (ReaderForegroundFramePlacement) other;
        if (this.index != readerForegroundFramePlacement.index || Float.compare(this.translationZ, readerForegroundFramePlacement.translationZ) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Equals 31 * index + Float.hashCode(translationZ). For example, index 2 with translationZ
        // 0.0 gives 62, since Float.hashCode(0.0f) is 0.
        return Float.hashCode(this.translationZ) + (Integer.hashCode(this.index) * 31);
    }

    public final String toString() {
        return "ReaderForegroundFramePlacement(index=" + this.index + ", translationZ=" + this.translationZ + ")";
    }
}
