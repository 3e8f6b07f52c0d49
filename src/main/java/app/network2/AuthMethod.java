package app.network2;

public enum AuthMethod {
    /**
     * The only constant; getValue yields "password".
     */
    Password("password");

    /**
     * Built once from values(), so it lists constants in declaration order.
     */
    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
    private final String value;

    AuthMethod(String str) {
        this.value = str;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
