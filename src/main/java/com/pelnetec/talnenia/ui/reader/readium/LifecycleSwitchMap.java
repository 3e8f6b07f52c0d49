/*
 * Maps each PlaybackAction ordinal to a switch case number: PAUSE 1, RESUME 2, START 3, with every
 * other slot left 0. Each store is guarded, so a missing constant leaves its slot at 0 instead of
 * failing initialization.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class LifecycleSwitchMap {
    public static final int[] $SwitchMap$dp$a_2;

    static {
        int[] map = new int[app.player.PlaybackAction.values().length];
        try {
            map[app.player.PlaybackAction.PAUSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.player.PlaybackAction.RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.player.PlaybackAction.START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dp$a_2 = map;
    }
}
