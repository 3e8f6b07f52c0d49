/*
 * Lookup table from playback.PlaybackState ordinal to a 1-based case number, built once when the
 * class initialises.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class PlayerStateSwitchMaps {
    public static final int[] $SwitchMap$dp$c_2;

    static {
        // Sized from values() so every ordinal has a slot, and constants not listed below keep 0;
        // for example, PAUSED's slot holds 3 and ERROR's holds 6.
        int[] states = new int[playback.PlaybackState.values().length];
        // Each NoSuchFieldError is caught separately, so if a named constant is absent from the
        // enum at run time the other slots are still filled.
        try {
            states[playback.PlaybackState.PLAYING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[playback.PlaybackState.BUFFERING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[playback.PlaybackState.PAUSED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[playback.PlaybackState.IDLE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[playback.PlaybackState.LOADING.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            states[playback.PlaybackState.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$dp$c_2 = states;
    }
}
