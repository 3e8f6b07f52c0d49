package app.store;

/**
 * Declaration order fixes each constant's ordinal.
 */
public enum ShelfStatus {
    HIDDEN,
    NOT_IN_SHELF,
    IN_SHELF;

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }
}
