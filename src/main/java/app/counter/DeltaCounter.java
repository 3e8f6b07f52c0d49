/*
 * Holds one mutable int count and gives it value semantics, so two counters are equal, hash alike
 * and print alike whenever their current values match.
 */
package app.counter;

import app.parcel.TextBuilder;

public final class DeltaCounter {
    /**
     * Public and mutable, so changing it while the counter sits in a hash-based set or map changes
     * its hash code there.
     */
    public int current;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeltaCounter)) {
            return false;
        }
        return this.current == ((DeltaCounter) other).current;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.current);
    }

    @Override
    public final String toString() {
        return TextBuilder.finish(new StringBuilder("DeltaCounter(count="), this.current, ')');
    }
}
