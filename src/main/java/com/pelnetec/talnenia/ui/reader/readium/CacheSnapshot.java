/*
 * Immutable value holding ten figures named as cache limits (maxBytes, maxEntryBytes,
 * maxChapters), current occupancy (totalBytes, entryCount) and five running counters. The
 * constructor copies its arguments into public final fields. equals, hashCode and toString all
 * cover the same ten fields, so two snapshots built from identical figures compare equal and hash
 * alike. Nothing here reads or changes a cache; the values are whatever the caller passed in.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class CacheSnapshot {
    /**
     * Filled from the constructor's maximumCacheSizeBytes argument; the parameter and field names
     * differ.
     */
    public final int maxBytes;
    public final int maxEntryBytes;
    public final int maxChapters;
    public final int totalBytes;
    public final int entryCount;
    /**
     * The counters are long while the sizes and entry count are int, so a counter can pass
     * Integer.MAX_VALUE without wrapping.
     */
    public final long hitCount;
    public final long missCount;
    public final long storeCount;
    public final long skipCount;
    public final long evictionCount;

    public CacheSnapshot(int maximumCacheSizeBytes, int maxEntryBytes, int maxChapters, int totalBytes,
                  int entryCount, long hitCount, long missCount, long storeCount,
                  long skipCount, long evictionCount) {
        this.maxBytes = maximumCacheSizeBytes;
        this.maxEntryBytes = maxEntryBytes;
        this.maxChapters = maxChapters;
        this.totalBytes = totalBytes;
        this.entryCount = entryCount;
        this.hitCount = hitCount;
        this.missCount = missCount;
        this.storeCount = storeCount;
        this.skipCount = skipCount;
        this.evictionCount = evictionCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false without a separate check;
        // because the class is final, no subclass can make equality asymmetric.
        if (!(obj instanceof CacheSnapshot)) {
            return false;
        }
        // Fields are compared in declaration order and the first mismatch returns false; the last
        // field's comparison is itself the result.
        if (this.maxBytes != ((CacheSnapshot) obj).maxBytes) {
            return false;
        }
        if (this.maxEntryBytes != ((CacheSnapshot) obj).maxEntryBytes) {
            return false;
        }
        if (this.maxChapters != ((CacheSnapshot) obj).maxChapters) {
            return false;
        }
        if (this.totalBytes != ((CacheSnapshot) obj).totalBytes) {
            return false;
        }
        if (this.entryCount != ((CacheSnapshot) obj).entryCount) {
            return false;
        }
        if (this.hitCount != ((CacheSnapshot) obj).hitCount) {
            return false;
        }
        if (this.missCount != ((CacheSnapshot) obj).missCount) {
            return false;
        }
        if (this.storeCount != ((CacheSnapshot) obj).storeCount) {
            return false;
        }
        if (this.skipCount != ((CacheSnapshot) obj).skipCount) {
            return false;
        }
        return this.evictionCount == ((CacheSnapshot) obj).evictionCount;
    }

    @Override
    public final int hashCode() {
        // The hash is seeded with maxBytes times 31, and each later field is folded in through the
        // helpers in the same order equals checks them, so any field added to one method must be
        // added to both. hashInt takes (value, running hash, 31) while hashLong takes (running
        // hash, 31, value).
        int hash = Integer.hashCode(this.maxBytes) * 31;
        int withEntryBytes = y.HashAndToStringHelpers.hashInt(this.maxEntryBytes, hash, 31);
        int withChapters = y.HashAndToStringHelpers.hashInt(this.maxChapters, withEntryBytes, 31);
        int withTotal = y.HashAndToStringHelpers.hashInt(this.totalBytes, withChapters, 31);
        int withCounts = y.HashAndToStringHelpers.hashLong(y.HashAndToStringHelpers.hashLong(y.HashAndToStringHelpers.hashLong(y.HashAndToStringHelpers.hashLong(
                y.HashAndToStringHelpers.hashInt(this.entryCount, withTotal, 31), 31, this.hitCount), 31, this.missCount),
                31, this.storeCount), 31, this.skipCount);
        // evictionCount is added last without a further multiply, so it contributes only its own
        // Long.hashCode.
        return Long.hashCode(this.evictionCount) + withCounts;
    }

    @Override
    public final String toString() {
        // Labels and values go to the helpers in separate argument positions; when adding or
        // reordering fields, keep each label string next to the value it names. The text begins
        // with "Snapshot(" rather than the class name.
        StringBuilder sb = oa.FloatHashAndTextHelpers.startWithTwoInts("Snapshot(maxBytes=",
                this.maxBytes,
                this.maxEntryBytes,
                ", maxEntryBytes=",
                ", maxChapters=");
        oa.FloatHashAndTextHelpers.appendTwoInts(sb,
                this.maxChapters,
                ", totalBytes=",
                this.totalBytes,
                ", entryCount=");
        h.TextAndRequestHelpers.appendIntTextLong(sb,
                this.entryCount,
                ", hitCount=",
                this.hitCount);
        h.TextAndRequestHelpers.appendTextLongText(sb,
                ", missCount=",
                this.missCount,
                ", storeCount=");
        // storeCount is appended directly here because the call before ends with its ",
        // storeCount=" label and the call after begins with the next label.
        sb.append(this.storeCount);
        h.TextAndRequestHelpers.appendTextLongText(sb,
                ", skipCount=",
                this.skipCount,
                ", evictionCount=");
        return u6.DoubleHashAndTextHelpers.appendLongAndText(this.evictionCount, ")", sb);
    }
}
