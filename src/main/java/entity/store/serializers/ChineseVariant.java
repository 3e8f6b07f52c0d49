/*
 * Enum of three language variants. getEntries returns them in declaration order from a list built
 * once from values().
 */
package entity.store.serializers;

public enum ChineseVariant {
    SIMPLIFIED_CHINESE,
    TRADITIONAL_CHINESE,
    ENGLISH;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
