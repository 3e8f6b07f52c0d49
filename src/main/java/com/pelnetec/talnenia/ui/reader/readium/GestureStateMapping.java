/*
 * Translates GestureState ordinals into case numbers so a switch can dispatch on a small int:
 * BUFFER 1, SWIPE 2, CANCEL 3.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.reader5.GestureState;

public abstract class GestureStateMapping {
    public static final int[] $SwitchMap$app$reader5$GestureState;

    static {
        // Has one slot per ordinal. A state not assigned below, or one whose lookup throws
        // NoSuchFieldError, reads as 0.
        int[] map = new int[GestureState.values().length];
        try {
            map[GestureState.BUFFER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[GestureState.SWIPE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[GestureState.CANCEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$reader5$GestureState = map;
    }
}
