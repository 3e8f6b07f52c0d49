package app.quote;

import settings.LayoutStyleContext;

/**
 * Indexed by LayoutStyleContext ordinal: CLASSIC 1, CALENDAR 2, CARD 3, PLAIN 4; unlisted
 * constants stay 0.
 */
public abstract class LayoutStyleMapping {
    public static final int[] $SwitchMap$settings$LayoutStyleContext;

    static {
        int[] iArr = new int[LayoutStyleContext.values().length];
        // A NoSuchFieldError leaves that slot at 0 instead of failing class load.
        try {
            iArr[LayoutStyleContext.CLASSIC.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[LayoutStyleContext.CALENDAR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[LayoutStyleContext.CARD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[LayoutStyleContext.PLAIN.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$settings$LayoutStyleContext = iArr;
    }
}
