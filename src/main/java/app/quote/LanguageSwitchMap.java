/*
 * Switch table indexed by CalendarSystem ordinal: CHINESE maps to 1, SYSTEM to 2, other constants
 * to 0; a constant missing at run time is skipped.
 */
package app.quote;

import app.quote2.CalendarSystem;

public abstract class LanguageSwitchMap {
    public static final int[] $SwitchMap$settings$ContentLanguage;

    static {
        int[] iArr = new int[CalendarSystem.values().length];
        try {
            iArr[CalendarSystem.CHINESE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[CalendarSystem.SYSTEM.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$settings$ContentLanguage = iArr;
    }
}
