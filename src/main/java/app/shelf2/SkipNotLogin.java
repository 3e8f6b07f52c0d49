/*
 * Stateless marker with a shared INSTANCE; any two SkipNotLogin objects are equal, share one fixed
 * hash code, and print their class name.
 */
package app.shelf2;

import app.util7.ResourceIdUtils;

public final class SkipNotLogin extends ResourceIdUtils {

    public static final SkipNotLogin INSTANCE = new SkipNotLogin();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SkipNotLogin)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 854897629;
    }

    @Override
    public final String toString() {
        return "SkipNotLogin";
    }
}
