/*
 * Ten download states, each with a lowercase string value, listed in declaration order by
 * getEntries.
 */
package app.constants;

public enum DownloadState {

    EMPTY("empty"),

    WAIT("wait"),

    CANCEL("cancel"),

    QUEUE("queue"),

    BEGIN("begin"),

    DOWNLOADING("downloading"),

    /**
     * Unlike the others, this value differs from the lowercased constant name.
     */
    COMPLETE("completed"),

    PAUSE("pause"),

    ERROR("error"),

    UPDATE("update");

    private final String value;

    DownloadState(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
