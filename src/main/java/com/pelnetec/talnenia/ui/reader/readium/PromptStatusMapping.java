/*
 * Maps PromptStatus ordinals to case numbers in an order different from the declaration:
 * SUPERSEDED 1, DISMISSED 2, VALID 3. For example, VALID has ordinal 0, so slot 0 holds 3.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class PromptStatusMapping {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PromptStatus;

    static {
        // A constant whose lookup throws NoSuchFieldError is skipped, leaving its slot at 0.
        int[] map = new int[PromptStatus.values().length];
        try {
            map[PromptStatus.SUPERSEDED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[PromptStatus.DISMISSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[PromptStatus.VALID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PromptStatus = map;
    }
}
