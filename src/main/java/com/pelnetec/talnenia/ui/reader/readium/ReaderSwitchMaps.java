/*
 * Builds two lookup tables once at class initialisation, turning LocatorSupportLevel and
 * TurnDirection ordinals into 1-based case numbers; constants that are not listed keep 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class ReaderSwitchMaps {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$LocatorSupportLevel;
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$TurnDirection;

    static {
        // CHAR_WINDOW maps to 1, PAGE_IDENTITY to 2 and UNSUPPORTED to 3, so
        // levels[UNSUPPORTED.ordinal()] reads 3.
        int[] levels = new int[LocatorSupportLevel.values().length];
        // Each assignment has its own catch, so a constant absent from the enum at run time leaves
        // only its own slot at 0.
        try {
            levels[LocatorSupportLevel.CHAR_WINDOW.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            levels[LocatorSupportLevel.PAGE_IDENTITY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            levels[LocatorSupportLevel.UNSUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$LocatorSupportLevel = levels;
        // Filled the same way: GO_BACKWARD maps to 1, GO_FORWARD to 2 and NONE to 3.
        int[] directions = new int[TurnDirection.values().length];
        try {
            directions[TurnDirection.GO_BACKWARD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            directions[TurnDirection.GO_FORWARD.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            directions[TurnDirection.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$TurnDirection = directions;
    }
}
