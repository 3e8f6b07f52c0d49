/*
 * Lists three prompt sources, each tied to a fixed lower-case string that getValue() returns.
 */
package analytics;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum PromptSource {
    Manual("manual"),
    AfterRegister("after_register"),
    Fallback("fallback");

    /**
     * Built once when the enum is initialised, so every call to getEntries returns this same
     * object.
     */
    private static final EnumEntries $ENTRIES = AppUtils.createEntries(values());
    private final String value;

    PromptSource(String value) {
        this.value = value;
    }

    public static final EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
