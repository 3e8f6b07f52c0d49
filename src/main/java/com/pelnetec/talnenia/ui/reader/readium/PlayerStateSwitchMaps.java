package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Ordinal-to-case table for player states, numbered 1 to 6 in the listed order. A missing constant
 * leaves 0 and falls to default.
 */
public abstract class PlayerStateSwitchMaps {
    public static final int[] $SwitchMap$dp$c_2;

    static {
        int[] states = new int[dp.c_2.values().length];
        try {
            states[dp.c_2.PLAYING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[dp.c_2.BUFFERING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[dp.c_2.PAUSED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[dp.c_2.IDLE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[dp.c_2.LOADING.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[dp.c_2.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$dp$c_2 = states;
    }
}
