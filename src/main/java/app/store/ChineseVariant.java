/*
 * Three-way classification of Chinese text: simplified, traditional or other, with the constants
 * exposed as EnumEntries.
 */
package app.store;

public enum ChineseVariant {
    SIMPLIFIED,
    TRADITIONAL,
    OTHER;
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
