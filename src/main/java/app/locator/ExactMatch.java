/*
 * Immutable start and end pair that records an exact locator hit and implements the LocatorMatch
 * marker. Two instances are equal only when both bounds match.
 */
package app.locator;

import app.parcel.TextBuilder;

public final class ExactMatch implements LocatorMatch {
    public final int end;
    public final int start;

    public ExactMatch(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExactMatch)) {
            return false;
        }
        ExactMatch exactMatch = (ExactMatch) obj;
        if (this.start != exactMatch.start) {
            return false;
        }
        return this.end == exactMatch.end;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses a 31 multiplier and agrees with equals: start 2 and end 5 give 2*31 + 5 = 67.
        return Integer.hashCode(this.end) + (Integer.hashCode(this.start) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return TextBuilder.build("Exact(start=", this.start, this.end, ", end=", ")");
    }
}
