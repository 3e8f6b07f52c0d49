/*
 * Maps each ThemePalette ordinal to a switch case: DEFAULT 1, WARM 2, GREEN 3, BLUE 4, DARK 5,
 * with any other constant left 0. Each store catches NoSuchFieldError, so a missing constant
 * leaves its slot at 0 and class initialization still completes.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class ThemeSwitchMap {
    public static final int[] $SwitchMap$om$a0_2;

    static {
        int[] map = new int[app.constants.ThemePalette.values().length];
        try {
            map[app.constants.ThemePalette.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.constants.ThemePalette.WARM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.constants.ThemePalette.GREEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.constants.ThemePalette.BLUE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.constants.ThemePalette.DARK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$om$a0_2 = map;
    }
}
