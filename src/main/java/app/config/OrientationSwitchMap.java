/*
 * Table from Orientation ordinal to switch case number: Vertical maps to 1, Horizontal to 2, and
 * other slots stay 0. Each assignment sits in its own try, so a constant missing at runtime skips
 * only that entry.
 */
package app.config;

import androidx.compose.foundation.gestures.Orientation;

public abstract class OrientationSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] var0 = new int[Orientation.values().length];
        try {
            var0[Orientation.Vertical.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            var0[Orientation.Horizontal.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = var0;
    }
}
