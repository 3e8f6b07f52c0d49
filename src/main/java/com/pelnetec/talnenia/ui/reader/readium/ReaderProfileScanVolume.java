/*
 * Value holder for three scan counts, with equality, hashing and a string form that cover all
 * three. The no-argument constructor gives all zeros.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderProfileScanVolume {
    public final int maxPageChars;
    public final int parsedPages;
    public final long parsedChars;

    public ReaderProfileScanVolume() {
        this(0, 0, 0L);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReaderProfileScanVolume)) {
            return false;
        }
        ReaderProfileScanVolume scanVolume = (ReaderProfileScanVolume) obj;
        if (this.parsedPages != scanVolume.parsedPages) {
            return false;
        }
        if (this.parsedChars != scanVolume.parsedChars) {
            return false;
        }
        return this.maxPageChars == scanVolume.maxPageChars;
    }

    @Override
    public final int hashCode() {
        // Starts from 31 times the hash of parsedPages and passes it, with 31 and parsedChars, to
        // hashLong. It then adds the hash of maxPageChars.
        int combined = y.HashAndToStringHelpers.hashLong(Integer.hashCode(this.parsedPages) * 31, 31, this.parsedChars);
        return Integer.hashCode(this.maxPageChars) + combined;
    }

    @Override
    public final String toString() {
        // Lists the fields as pages, characters, then max, e.g.
        // ReaderProfileScanVolume(parsedPages=3, parsedChars=1200, maxPageChars=500).
        StringBuilder sb2 = new StringBuilder("ReaderProfileScanVolume(parsedPages=");
        sb2.append(this.parsedPages);
        sb2.append(", parsedChars=");
        sb2.append(this.parsedChars);
        sb2.append(", maxPageChars=");
        sb2.append(this.maxPageChars);
        sb2.append(")");
        return sb2.toString();
    }

    /**
     * Arguments come as pages, max page chars, then chars. That differs from the field and
     * toString order, and swapping the two int arguments still compiles.
     */
    public ReaderProfileScanVolume(int parsedPages, int maxPageChars, long parsedChars) {
        this.parsedPages = parsedPages;
        this.parsedChars = parsedChars;
        this.maxPageChars = maxPageChars;
    }
}
