package app.store;

/**
 * A script variant; OTHER covers anything that is neither simplified nor traditional.
 */
public enum ChineseVariant {
    SIMPLIFIED,
    TRADITIONAL,
    OTHER;
    private static final dt.a_2 entries = bc.a_2.h(values());
    public static dt.a_2 getEntries() {
        return entries;
    }
}
