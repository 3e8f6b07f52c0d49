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

    /**
     * UNREAD is 0 and READ is 1. Use getStatus() for stored codes rather than ordinal().
     */
    private final int status;

    ReadStatus(int _status) {
        this.status = _status;
    }

    public final int getStatus() {
        return this.status;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
}
