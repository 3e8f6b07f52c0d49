/*
 * A single store tab, StoreHome, carrying int value 1; getEntries returns a one-element list.
 */
package app.constants;

public enum StoreTab {

    StoreHome(1);


    private final int value;

    StoreTab(int _Value) {
        this.value = _Value;
    }

    public final int getValue() {
        return this.value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
