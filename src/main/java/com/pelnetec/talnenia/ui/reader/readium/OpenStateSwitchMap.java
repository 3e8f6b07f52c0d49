/*
 * Turns each OpenState ordinal into a case number from 1 to 6, in declared order from START_OPEN
 * through DESTROY, for switching on the opening lifecycle. States not listed keep 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class OpenStateSwitchMap {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OpenState;

    static {
        // Sized to the run-time number of OpenState constants, so no ordinal goes past the end of
        // the array.
        int[] iArr = new int[OpenState.values().length];
        // Each entry is caught separately, so a constant missing at run time only leaves its own
        // slot at 0.
        try {
            iArr[OpenState.START_OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[OpenState.OPEN_TIMEOUT.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[OpenState.FIRST_PAGE_LOADED.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[OpenState.OPEN_FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[OpenState.FALLBACK_LEGACY.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[OpenState.DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OpenState = iArr;
    }
}
