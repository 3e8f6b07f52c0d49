package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Assigns PAUSE, RESUME and START the case numbers 1 to 3 by ordinal. Missing constants leave
 * their slot at 0.
 */
public abstract class LifecycleSwitchMap {
    public static final int[] $SwitchMap$dp$a_2;

    static {
        int[] map = new int[dp.a_2.values().length];
        try {
            map[dp.a_2.PAUSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[dp.a_2.RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[dp.a_2.START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dp$a_2 = map;
    }
}
