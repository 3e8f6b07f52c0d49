package app.contact;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

/**
 * Two endpoint roles, each tied to the lowercase string that getValue returns. entries holds the
 * constant list, built once from values().
 */
public enum Endpoint {
    Source("source"),
    Target("target");
    
    private static final EnumEntries entries = AppUtils.enumEntries(values());
    private final String value;

    Endpoint(String str) {
        this.value = str;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
