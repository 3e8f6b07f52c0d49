package app.contact;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

/**
 * Nine operations, each tied to the lowercase string that getValue returns, such as Login to
 * "login". entries holds the constant list built once from values().
 */
public enum Operation {
    /**
     * Inside this enum the constant List hides java.util.List, so that type needs its full name
     * here.
     */
    List("list"),
    Resolve("resolve"),
    Challenge("challenge"),
    Sign("sign"),
    Login("login"),
    Discard("discard"),
    Publish("publish"),
    Update("update"),
    Remove("remove");
    
    private static final EnumEntries entries = AppUtils.enumEntries(values());
    private final String value;

    Operation(String str) {
        this.value = str;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
