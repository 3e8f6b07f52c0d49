package app.store;

public enum BookSearchSection {
    BOOK_LIST_FILTER(0),
    SEARCH_HISTORY(1),
    SUGGEST_KEYWORDS(2);

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
    private int value;

    BookSearchSection(int value) {
        this.value = value;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * value is mutable and shared by every user of the constant, so setValue changes it for the
     * whole process.
     */
    public final void setValue(int value) {
        this.value = value;
    }
}
