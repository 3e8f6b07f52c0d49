/*
 * Lists the ways to authenticate, each with a lowercase string from getValue; Password, sending
 * "password", is the only one so far.
 */
package app.network2;

public enum AuthMethod {
    Password("password");

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String value;

    AuthMethod(String str) {
        this.value = str;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
