/*
 * Flag subtype that only passes its boolean to Flag.
 */
package app.event;

public final class DisabledFlag extends Flag {

    public DisabledFlag(boolean value) {
        super(value);
    }
}
