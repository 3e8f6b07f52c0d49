/*
 * Enumerates two bounds modes, each carrying the lowercase string returned by getValue. getEntries
 * returns a list of all constants, built once from values().
 */
package app.reader.model;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum BoundsMode {
    BOUNDS("bounds"),
    BOXES("boxes");

    private static final EnumEntries entries = AppUtils.enumEntries(values());
    private final String value;

    BoundsMode(String str) {
        this.value = str;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
