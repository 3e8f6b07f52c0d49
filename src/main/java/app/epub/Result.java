/*
 * Immutable pair of lists: collection memberships and series memberships. Equality, hash code and
 * text form are all derived from both lists.
 */
package app.epub;

import java.util.ArrayList;
import java.util.List;

public final class Result {
    public final ArrayList belongsToCollections;
    public final List belongsToSeries;

    public Result(ArrayList belongsToCollections, List belongsToSeries) {
        this.belongsToCollections = belongsToCollections;
        this.belongsToSeries = belongsToSeries;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Lists compare in order, so the same entries in a different order are not equal.
        return (other instanceof Result) && this.belongsToCollections.equals(((Result) other).belongsToCollections) && this.belongsToSeries.equals(((Result) other).belongsToSeries);
    }

    @Override
    public final int hashCode() {
        // Hash is 31 times the collections hash plus the series hash; for example, hashes 2 and 5
        // give 67.
        return this.belongsToSeries.hashCode() + (this.belongsToCollections.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // Each list is printed through its own toString.
        return "Result(belongsToCollections=" + this.belongsToCollections + ", belongsToSeries=" + this.belongsToSeries + ')';
    }
}
