package app.constants;

public enum ContentType {

    Bookmark("bookmark"),


    Note("note"),


    BookProgress("bookProgress");

    /**
     * The string is camelCase for BookProgress ("bookProgress"), so it does not always match
     * name().
     */
    private final String value;

    ContentType(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
}
