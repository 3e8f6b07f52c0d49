/*
 * Enumerates four fit modes, each tied to the lowercase string from getValue. getEntries hands out
 * a list of the constants, created once when the enum loads.
 */
package app.reader.model;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum FitMode {
    WRAP("wrap"),
    BOUNDS("bounds"),
    VIEWPORT("viewport"),
    PAGE("page");

    private static final EnumEntries entries = AppUtils.enumEntries(values());
    private final String value;

    FitMode(String str) {
        this.value = str;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
