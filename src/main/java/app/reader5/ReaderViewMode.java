/*
 * Two view modes, each carrying a fixed string form; getEntries lists them, built once, in
 * declaration order.
 */
package app.reader5;

public enum ReaderViewMode {
    PAGED("paged"),
    /**
     * The string form of CONTINUOUS_SCROLL is "scroll" rather than its constant name, so name()
     * and getSerializedValue differ for it.
     */
    CONTINUOUS_SCROLL("scroll");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final ReaderModeCompanion Companion = new ReaderModeCompanion();
    private final String serializedValue;

    ReaderViewMode(String serializedValue) {
        this.serializedValue = serializedValue;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getSerializedValue() {
        return this.serializedValue;
    }
}
