/*
 * Enum of product kinds, each carrying a lowercase string value such as "book", with entries
 * cached in declaration order.
 */
package entity.store.serializers;

public enum ProductType {
    BOOK("book"),
    BUNDLE("bundle"),
    ACTIVITY("activity");

    private final String value;

    public final String getValue() {
        return value;
    }

    ProductType(String value) {
        this.value = value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * Declared after $ENTRIES; it holds an empty Constants instance.
     */
    public static final Constants Companion = new Constants();
}
