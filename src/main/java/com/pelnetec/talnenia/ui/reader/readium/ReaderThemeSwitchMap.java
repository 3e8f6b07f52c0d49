/*
 * Maps ReaderTheme DARK to case 1 and SEPIA to case 2. Every other theme stays 0, so a switch
 * sends it to its default branch.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import theme.ReaderTheme;

public abstract class ReaderThemeSwitchMap {
    public static final int[] $SwitchMap$theme$ReaderTheme;

    static {
        int[] iArr = new int[ReaderTheme.values().length];
        try {
            iArr[ReaderTheme.DARK.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[ReaderTheme.SEPIA.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$theme$ReaderTheme = iArr;
    }
}
