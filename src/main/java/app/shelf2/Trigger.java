/*
 * Stateless marker with a shared INSTANCE; all Trigger objects compare equal, return one fixed
 * hash code, and print as Trigger, so any instance can stand for the others.
 */
package app.shelf2;

import app.util7.ResourceIdUtils;

public final class Trigger extends ResourceIdUtils {

    public static final Trigger INSTANCE = new Trigger();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Trigger)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 1094790096;
    }

    @Override
    public final String toString() {
        return "Trigger";
    }
}
