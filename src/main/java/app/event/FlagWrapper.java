/*
 * Immutable holder of one boolean status, with no further behaviour.
 */
package app.event;

public final class FlagWrapper {

    public final boolean status;

    public FlagWrapper(boolean status) {
        this.status = status;
    }
}
