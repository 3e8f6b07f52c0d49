/*
 * Maps ReadingDirection ordinals to switch case numbers: LTR 1 and RTL 2.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class ReadingDirectionMapping {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ReadingDirection;

    static {
        // One slot per constant. A lookup that throws NoSuchFieldError leaves its slot at 0.
        int[] map = new int[ReadingDirection.values().length];
        try {
            map[ReadingDirection.LTR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ReadingDirection.RTL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ReadingDirection = map;
    }
}
