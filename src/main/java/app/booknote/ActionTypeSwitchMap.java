/*
 * Maps each ScannerMode ordinal to a fixed case number: HIDDEN is 1, OPEN_LOGIN is 2 and
 * OPEN_SCANNER is 3, while any other ordinal reads 0.
 */
package app.booknote;

import app.qrlogin.ScannerMode;

public abstract class ActionTypeSwitchMap {

    public static final int[] $SwitchMap$app$ui$action$ActionType;

    static {
        int[] iArr = new int[ScannerMode.values().length];
        // If a constant is missing at run time, its slot stays 0 and class setup still completes.
        try {
            iArr[ScannerMode.HIDDEN.ordinal()] = 1;
        } catch (NoSuchFieldError var3) {
        }
        try {
            iArr[ScannerMode.OPEN_LOGIN.ordinal()] = 2;
        } catch (NoSuchFieldError var2) {
        }
        try {
            iArr[ScannerMode.OPEN_SCANNER.ordinal()] = 3;
        } catch (NoSuchFieldError var1) {
        }
        $SwitchMap$app$ui$action$ActionType = iArr;
    }
}
