/*
 * Flag subtype that only forwards its boolean to Flag.
 */
package app.event;

public final class EnabledFlag extends Flag {
    public EnabledFlag(boolean value) {
        super(value);
    }
}
