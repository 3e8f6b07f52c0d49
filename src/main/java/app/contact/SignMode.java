package app.contact;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

/**
 * Two signing modes, Resolve and Sign, each tied to the lowercase string that getValue returns.
 * entries holds the list built from values().
 */
public enum SignMode {
    Resolve("resolve"),
    Sign("sign");
    
    private static final EnumEntries entries = AppUtils.enumEntries(values());
    private final String value;

    SignMode(String str) {
        this.value = str;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
