/*
 * Maps SelectionType ordinals to case numbers 1 to 3 for TEXT, IMAGE_ONLY and CANCELLED. Any other
 * constant keeps 0, and a constant missing at run time is skipped through the caught
 * NoSuchFieldError.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class SelectionTypeSwitchMap {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$SelectionType;

    static {
        int[] ordinals = new int[SelectionType.values().length];
        try {
            ordinals[SelectionType.TEXT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[SelectionType.IMAGE_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[SelectionType.CANCELLED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$SelectionType = ordinals;
    }
}
