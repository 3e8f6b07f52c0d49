package app.constants;

/**
 * There is no stored code. Reordering constants changes ordinal(), and renaming changes name().
 */
public enum Environment2 {


    Debug,


    AppStore,


    TestFlight;

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
}
