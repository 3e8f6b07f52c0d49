/*
 * Maps each VoiceInstallAction ordinal to a switch case: SHOW_VOICE_INSTALL_GUIDE 1, SHOW_TOAST 2,
 * NONE 3, with unmapped constants left 0. A missing constant is caught and leaves 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class ToastActionMap {
    public static final int[] $SwitchMap$bp$c_2;

    static {
        int[] map = new int[app.navigation.VoiceInstallAction.values().length];
        try {
            map[app.navigation.VoiceInstallAction.SHOW_VOICE_INSTALL_GUIDE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.navigation.VoiceInstallAction.SHOW_TOAST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[app.navigation.VoiceInstallAction.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$bp$c_2 = map;
    }
}
