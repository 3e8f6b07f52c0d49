/*
 * Immutable single-boolean holder; not a Flag, so it can't stand in for one.
 */
package app.event;

public final class FlagHolder {

    public final boolean code;

    public FlagHolder(boolean code) {
        this.code = code;
    }
}
