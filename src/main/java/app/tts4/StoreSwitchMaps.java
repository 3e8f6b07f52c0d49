/*
 * Maps StoreType ordinals to case numbers when the class loads: GOOGLE_PLAY becomes 1, WEBSITE
 * becomes 2, and any other constant stays 0. Each entry is guarded so that a missing constant
 * skips only that entry.
 */
package app.tts4;

import app.store.StoreType;

public abstract class StoreSwitchMaps {
    public static final int[] $SwitchMap$app$store$StoreType;

    static {
        int[] iArr = new int[StoreType.values().length];
        try {
            iArr[StoreType.GOOGLE_PLAY.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[StoreType.WEBSITE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$store$StoreType = iArr;
    }
}
