package app.constants;

/**
 * Single entry. Its code is 1, not its ordinal 0.
 */
public enum StoreTab {

    StoreHome(1);


    private final int value;

    StoreTab(int _Value) {
        this.value = _Value;
    }

    public final int getValue() {
        return this.value;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
}
