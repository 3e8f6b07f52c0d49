/*
 * Immutable pair of a value and a newCached number, with equals and hashCode over both fields.
 */
package app.trial;

import app.parcel.TextBuilder;

public final class ResolvedValue {
    public final int newCached;
    public final int value;

    public ResolvedValue(int value, int newCached) {
        this.value = value;
        this.newCached = newCached;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolvedValue)) {
            return false;
        }
        ResolvedValue resolvedValue = (ResolvedValue) obj;
        if (this.value != resolvedValue.value) {
            return false;
        }
        return this.newCached == resolvedValue.newCached;
    }

    @Override
    public final int hashCode() {
        // Computes value * 31 + newCached: value 3 and newCached 7 give 100, so two instances
        // equal under equals always hash the same.
        int hashCode = Integer.hashCode(this.value) * 31;
        return Integer.hashCode(this.newCached) + hashCode;
    }

    @Override
    public final String toString() {
        return TextBuilder.build("Resolved(value=", this.value, this.newCached, ", newCached=", ")");
    }
}
