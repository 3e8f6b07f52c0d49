/*
 * Enum of two count units, thousand and ten thousand, with an entries list cached in declaration
 * order.
 */
package entity.store.serializers;

public enum CountUnit {
    THOUSAND,
    TEN_THOUSAND;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
