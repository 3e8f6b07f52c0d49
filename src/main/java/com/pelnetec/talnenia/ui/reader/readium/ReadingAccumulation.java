/*
 * Immutable pair of second counts; two instances are equal only when both counts match.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Accumulated reading time: seconds still pending and seconds to persist.
 */
public final class ReadingAccumulation {
    public final long pendingSeconds;
    public final long secondsToPersist;

    public ReadingAccumulation(long pendingSeconds, long secondsToPersist) {
        this.pendingSeconds = pendingSeconds;
        this.secondsToPersist = secondsToPersist;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReadingAccumulation)) {
            return false;
        }
        ReadingAccumulation that = (ReadingAccumulation) other;
        return this.pendingSeconds == that.pendingSeconds && this.secondsToPersist == that.secondsToPersist;
    }

    public final int hashCode() {
        // Hashes pendingSeconds and then secondsToPersist with multiplier 31. Example: (1, 2)
        // gives 31 × 1 + 2 = 33.
        return Long.hashCode(this.secondsToPersist) + (Long.hashCode(this.pendingSeconds) * 31);
    }

    public final String toString() {
        // The label printed is Accumulation, not the class name, so log searches must use that
        // prefix.
        StringBuilder sb = new StringBuilder("Accumulation(pendingSeconds=");
        sb.append(this.pendingSeconds);
        sb.append(", secondsToPersist=");
        sb.append(this.secondsToPersist);
        sb.append(")");
        return sb.toString();
    }
}
