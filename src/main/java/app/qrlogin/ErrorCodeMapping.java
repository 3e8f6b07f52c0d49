/*
 * Maps each QrErrorCode ordinal to a fixed case number from 1 to 9, in the order listed below, so
 * switch code does not depend on the order of the constants.
 */
package app.qrlogin;

import app.entity.QrErrorCode;

// Ordinal-to-case table used by switches over QrErrorCode.
public abstract class ErrorCodeMapping {
    public static final int[] $SwitchMap$app$entity$BarcodeScannerErrorCode;

    static {
        // The array is sized by the number of constants present at run time. Any constant not
        // assigned here keeps 0 and falls to the default branch.
        int[] map = new int[QrErrorCode.values().length];
        try {
            // Every store has its own NoSuchFieldError guard, so a missing constant skips only its
            // own entry and the rest of the table is still filled.
            map[QrErrorCode.INVALID_CODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[QrErrorCode.EXPIRED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[QrErrorCode.CONFLICT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[QrErrorCode.AUTH_REQUIRED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[QrErrorCode.ACCOUNT_UNAVAILABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[QrErrorCode.CLIENT_DISABLED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[QrErrorCode.RATE_LIMITED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[QrErrorCode.NETWORK_UNKNOWN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // UNKNOWN gets 9, the highest case number.
            map[QrErrorCode.UNKNOWN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$entity$BarcodeScannerErrorCode = map;
    }
}
