/*
 * Outcome of an update, with long codes 1 to 3.
 */
package app.constants;

public enum UpdateResult {
    Updated(1),

    Unchanged(2),

    Failed(3);

    private final long value;

    UpdateResult(long _value) {
        this.value = _value;
    }

    public final long getValue() {
        return this.value;
    }

    /**
     * Success covers both Updated (1) and Unchanged (2), and only Failed (3) returns false, while
     * isUpdated is true for 1 alone.
     */
    public final boolean isSuccess() {
        long value = this.value;
        return value == 1 || value == 2;
    }

    public final boolean isUpdated() {
        return this.value == 1;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
