/*
 * Immutable pair of limits, a byte count and a chapter count, compared and hashed by value.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class PlaintextCacheBudget {
    public final int maxBytes;
    public final int maxChapters;

    public PlaintextCacheBudget(int maxBytes, int maxChapters) {
        this.maxBytes = maxBytes;
        this.maxChapters = maxChapters;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaintextCacheBudget)) {
            return false;
        }
        PlaintextCacheBudget plaintextCacheBudget = (PlaintextCacheBudget) obj;
        return this.maxBytes == plaintextCacheBudget.maxBytes && this.maxChapters == plaintextCacheBudget.maxChapters;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so the hash is maxBytes*31 + maxChapters. For
        // example, (100, 5) gives 3105. A large maxBytes overflows int, which only changes the
        // hash value.
        return Integer.hashCode(this.maxChapters) + (Integer.hashCode(this.maxBytes) * 31);
    }

    @Override
    public String toString() {
        return "PlaintextCacheBudget(maxBytes=" + this.maxBytes + ", maxChapters=" + this.maxChapters + ")";
    }
}
