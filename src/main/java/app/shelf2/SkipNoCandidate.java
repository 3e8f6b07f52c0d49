/*
 * Stateless marker with a shared INSTANCE; all SkipNoCandidate objects are equal, share one fixed
 * hash, and print as SkipNoCandidate.
 */
package app.shelf2;

import app.util7.ResourceIdUtils;

public final class SkipNoCandidate extends ResourceIdUtils {

    public static final SkipNoCandidate INSTANCE = new SkipNoCandidate();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SkipNoCandidate)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -1264157733;
    }

    @Override
    public final String toString() {
        return "SkipNoCandidate";
    }
}
