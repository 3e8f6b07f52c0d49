/*
 * Sections of the book search screen, each paired with an int code. The entries list is built once
 * from values().
 */
package app.store;

public enum BookSearchSection {
    BOOK_LIST_FILTER(0),
    SEARCH_HISTORY(1),
    SUGGEST_KEYWORDS(2);

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * Mutable per constant. Enum constants are process-wide singletons, so setValue changes the
     * code every caller sees.
     */
    private int value;

    BookSearchSection(int value) {
        this.value = value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
