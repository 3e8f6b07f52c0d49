package app.compose;

import app.dispatch3.StyledText;

public final class DualRef {
    public final StyledText initial;
    public StyledText current;

    /**
     * Both references start at the same text. `initial` stays fixed while `current` may be
     * reassigned.
     */
    public DualRef(StyledText text) {
        this.initial = text;
        this.current = text;
    }
}
