/*
 * Read state as an int status, 0 for unread and 1 for read, which here also equals each constant's
 * ordinal.
 */
package app.constants;

public enum ReadStatus {

    /**
     * 未读
     */
    UNREAD(0),

    /**
     * 已读
     */
    READ(1);

    private final int status;

    ReadStatus(int _status) {
        this.status = _status;
    }

    public final int getStatus() {
        return this.status;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
