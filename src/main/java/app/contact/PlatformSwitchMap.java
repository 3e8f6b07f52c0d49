/*
 * Fills the ordinal table once at class load: Android maps to 1 and IOS to 2. A constant missing
 * at run time leaves its slot at 0.
 */
package app.contact;

import app.constants.Platform;

// Maps each platform's ordinal to its switch case index.
public abstract class PlatformSwitchMap {
    public static final int[] $SwitchMap$app$platform$ClientPlatform;

    static {
        int[] map = new int[Platform.values().length];
        try {
            map[Platform.Android.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Platform.IOS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$platform$ClientPlatform = map;
    }
}
