/*
 * Maps PlaybackState ordinals to fixed case numbers 1 to 6, so a switch over the enum keeps its
 * cases when constants are reordered. Any slot not written stays 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import playback.PlaybackState;

public abstract class PlaybackStateSwitchMap {
    public static final int[] $SwitchMap$playback$PlaybackState;

    static {
        int[] ordinals = new int[PlaybackState.values().length];
        // NoSuchFieldError is swallowed, so a constant missing at run time leaves its slot at 0
        // instead of failing class initialization.
        try {
            ordinals[PlaybackState.PLAYING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PlaybackState.BUFFERING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PlaybackState.PAUSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PlaybackState.IDLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PlaybackState.LOADING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[PlaybackState.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$playback$PlaybackState = ordinals;
    }
}
