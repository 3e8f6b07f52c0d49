/*
 * Flag subtype whose constructor just hands its boolean to Flag.
 */
package app.event;

public final class ToggleFlag extends Flag {
    public ToggleFlag(boolean enabled) {
        super(enabled);
    }
}
