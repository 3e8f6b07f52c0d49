/*
 * Stateless marker with a shared INSTANCE; every SkipInProgress equals every other, hashes to one
 * fixed number, and prints its class name.
 */
package app.shelf2;

import app.util7.ResourceIdUtils;

public final class SkipInProgress extends ResourceIdUtils {

    public static final SkipInProgress INSTANCE = new SkipInProgress();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SkipInProgress)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 761924665;
    }

    @Override
    public final String toString() {
        return "SkipInProgress";
    }
}
