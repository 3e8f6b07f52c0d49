/*
 * Four message kinds with int codes 1 to 4, listed in declaration order by getEntries.
 */
package app.constants;

public enum MessageType {
    /**
     * bootstrap
     */
    BootStrap(1),

    /**
     * api
     */
    API(2),

    /**
     * sync
     */
    SYNC(3),

    /**
     * event
     */
    Event(4);

    private int value;

    MessageType(int _value) {
        this.value = _value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Constants are shared instances, so this changes the code for every user of that constant.
     */
    public final void setValue(int i) {
        this.value = i;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
