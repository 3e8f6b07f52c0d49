package entity.store.serializers;

public enum PublisherKind {
    PUBLISHER,
    COPYRIGHT_OWNER;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Built after both constants exist, so values() returns both.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
