package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Assigns theme constants the case numbers 1 to 5 by ordinal. A constant missing at runtime leaves
 * its slot at 0, so switches fall to default.
 */
public abstract class ThemeSwitchMap {
    public static final int[] $SwitchMap$om$a0_2;

    static {
        int[] map = new int[om.a0_2.values().length];
        try {
            map[om.a0_2.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[om.a0_2.WARM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[om.a0_2.GREEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[om.a0_2.BLUE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[om.a0_2.DARK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$om$a0_2 = map;
    }
}
