/*
 * Builds two ordinal lookup tables. ColorScheme LIGHT and DARK become cases 1 and 2, and
 * FontSource ORIGINAL, SOURCE_HAN_SERIF and SYSTEM become 1, 2 and 3. Any other constant is left
 * at 0, so a switch falls to its default.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.reader5.ColorScheme;
import app.reader5.FontSource;

public abstract class ColorSchemeSwitchMap {
    public static final int[] $SwitchMap$readercore$ColorScheme;
    /**
     * Indexed by FontSource ordinal, not by a ReaderFont type.
     */
    public static final int[] $SwitchMap$readercore$ReaderFont;

    static {
        int[] iArr = new int[ColorScheme.values().length];
        // Catching NoSuchFieldError lets the table build even if a constant is absent at run time;
        // that slot just stays 0.
        try {
            iArr[ColorScheme.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[ColorScheme.DARK.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$readercore$ColorScheme = iArr;
        // The font table is sized from FontSource.values(), independent of the color table above.
        int[] fontArr = new int[FontSource.values().length];
        try {
            fontArr[FontSource.ORIGINAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            fontArr[FontSource.SOURCE_HAN_SERIF.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            fontArr[FontSource.SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$readercore$ReaderFont = fontArr;
    }
}
