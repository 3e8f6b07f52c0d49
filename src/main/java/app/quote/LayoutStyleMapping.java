/*
 * Switch table built once at class load so that code branching on a CardStyle can index this array
 * by ordinal instead of comparing constants.
 */
package app.quote;

import app.quote2.CardStyle;

/**
 * Indexed by CardStyle ordinal: CLASSIC 1, CALENDAR 2, CARD 3, PLAIN 4; unlisted
 * constants stay 0.
 */
public abstract class LayoutStyleMapping {
    public static final int[] $SwitchMap$settings$LayoutStyleContext;

    static {
        int[] iArr = new int[CardStyle.values().length];
        // A NoSuchFieldError for a style missing at run time skips just that entry, leaving its
        // slot at 0.
        try {
            iArr[CardStyle.CLASSIC.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[CardStyle.CALENDAR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[CardStyle.CARD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[CardStyle.PLAIN.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$settings$LayoutStyleContext = iArr;
    }
}
