/*
 * Three font choices; getEntries returns a list built once from values(), in declaration order.
 */
package app.reader5;

public enum FontSource {
    ORIGINAL,
    SOURCE_HAN_SERIF,
    SYSTEM;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
