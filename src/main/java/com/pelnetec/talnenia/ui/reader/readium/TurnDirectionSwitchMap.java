/*
 * Maps each TurnDirection ordinal to a fixed case number: NONE is 1, GO_FORWARD is 2 and
 * GO_BACKWARD is 3. Switches keep working if the enum's order changes.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class TurnDirectionSwitchMap {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$TurnDirection;

    static {
        int[] mapping = new int[TurnDirection.values().length];
        // Each entry has its own catch, so a constant missing at run time leaves its slot 0, which
        // matches no case.
        try {
            mapping[TurnDirection.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TurnDirection.GO_FORWARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TurnDirection.GO_BACKWARD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$TurnDirection = mapping;
    }
}
