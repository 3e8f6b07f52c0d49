/*
 * Names three authentication screens, and each one carries a fixed lower-case string that
 * getValue() returns.
 */
package analytics;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum AuthScreen {
    Login("login"),
    Register("register"),
    Prompt("prompt");

    /**
     * Built once when the enum is initialised, so getEntries returns the same object on every
     * call.
     */
    private static final EnumEntries $ENTRIES = AppUtils.createEntries(values());
    private final String value;

    AuthScreen(String value) {
        this.value = value;
    }

    public static final EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
