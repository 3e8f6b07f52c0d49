/*
 * Builds an int array once, when the class loads, indexed by HighlightAction ordinal. It maps
 * GIVE_UP to 1, FALLBACK_CHAPTER to 2 and HIGHLIGHT_HIT to 3, and any other slot stays 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

// Switch table from HighlightAction ordinals to case indices.
public abstract class HighlightActionMapping {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$HighlightAction;

    static {
        int[] iArr = new int[HighlightAction.values().length];
        // Each slot is guarded on its own, so a NoSuchFieldError leaves only that slot at 0.
        try {
            iArr[HighlightAction.GIVE_UP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[HighlightAction.FALLBACK_CHAPTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[HighlightAction.HIGHLIGHT_HIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$HighlightAction = iArr;
    }
}
