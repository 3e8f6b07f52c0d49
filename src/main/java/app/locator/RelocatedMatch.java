/*
 * Immutable start and end pair that records a relocated locator hit and implements LocatorMatch.
 * equals requires a RelocatedMatch, so it never equals an ExactMatch that has the same bounds.
 */
package app.locator;

import app.parcel.TextBuilder;

public final class RelocatedMatch implements LocatorMatch {
    public final int end;
    public final int start;

    public RelocatedMatch(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelocatedMatch)) {
            return false;
        }
        RelocatedMatch relocatedMatch = (RelocatedMatch) obj;
        if (this.start != relocatedMatch.start) {
            return false;
        }
        return this.end == relocatedMatch.end;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Computes start * 31 + end, so bounds (3, 10) hash to 103, which agrees with equals.
        return Integer.hashCode(this.end) + (Integer.hashCode(this.start) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return TextBuilder.build("Relocated(start=", this.start, this.end, ", end=", ")");
    }
}
