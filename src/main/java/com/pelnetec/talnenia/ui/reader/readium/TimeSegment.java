/*
 * Immutable pair of longs with value equality; the field names use seconds and milliseconds, and
 * the class converts neither.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class TimeSegment {
    public final long seconds;
    public final long nextStartMs;

    public TimeSegment(long seconds, long nextStartMs) {
        this.seconds = seconds;
        this.nextStartMs = nextStartMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeSegment)) {
            return false;
        }
        if (this.seconds != ((TimeSegment) obj).seconds) {
            return false;
        }
        return this.nextStartMs == ((TimeSegment) obj).nextStartMs;
    }

    @Override
    public final int hashCode() {
        // Example: seconds 2 and nextStartMs 5000 give 2 * 31 + 5000 = 5062, since Long.hashCode
        // of a small non-negative long equals its value.
        return (Long.hashCode(this.seconds) * 31) + Long.hashCode(this.nextStartMs);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = oa.FloatHashAndTextHelpers.startWithLong("Segment(seconds=", this.seconds, ", nextStartMs=");
        return u6.DoubleHashAndTextHelpers.appendLongAndText(this.nextStartMs, ")", stringBuilder);
    }
}
