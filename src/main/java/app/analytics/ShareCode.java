/*
 * Four share codes whose strings, unlike the other enums here, put a share# prefix before a
 * lowercase suffix; getCode returns that string and getEntries lists all four.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShareCode {
    TYPE("share#type"),
    REQUEST("share#request"),
    EMPTY("share#empty"),
    URL("share#url");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String code;

    ShareCode(String code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getCode() {
        return code;
    }
}
