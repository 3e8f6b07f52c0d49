/*
 * The table is filled once at class load, and switches index it by ThemeMode ordinal to read 1 for
 * LIGHT, 2 for DARK and 3 for FIT_SYSTEM.
 */
package app.core2;

import app.constants.ThemeMode;

// Maps ThemeMode ordinals to the case labels of switches over it.
public abstract class ThemeModeSwitchMap {
    public static final int[] $SwitchMap$app$constants$ThemeMode;

    static {
        // Unlisted ordinals stay 0, the default label, and each catch skips a constant absent from
        // the compiled enum.
        int[] map = new int[ThemeMode.values().length];
        try {
            map[ThemeMode.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[ThemeMode.DARK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[ThemeMode.FIT_SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$constants$ThemeMode = map;
    }
}
