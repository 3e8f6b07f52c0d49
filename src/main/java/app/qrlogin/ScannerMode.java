/*
 * Three display modes for the QR scanner: hidden, login open, or scanner open.
 */
package app.qrlogin;

import app.utils.AppUtils;

public enum ScannerMode {
    HIDDEN,
    OPEN_LOGIN,
    OPEN_SCANNER;

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
