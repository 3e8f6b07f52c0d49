/*
 * Stateless marker with a shared INSTANCE; any two SkipAlreadyAttempted objects are equal, share
 * one fixed hash, and print as SkipAlreadyAttempted.
 */
package app.shelf2;

import app.util7.ResourceIdUtils;

public final class SkipAlreadyAttempted extends ResourceIdUtils {

    public static final SkipAlreadyAttempted INSTANCE = new SkipAlreadyAttempted();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SkipAlreadyAttempted)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash is consistent with equals, since all instances compare equal.
        return -1546727621;
    }

    @Override
    public final String toString() {
        return "SkipAlreadyAttempted";
    }
}
