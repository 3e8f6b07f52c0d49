/*
 * Two availability states in declaration order; getEntries returns an EnumEntries list built once.
 */
package app.login;

public enum ServiceAvailability {
    CFT_NOT_DIRECT,
    GMS_UNAVAILABLE;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES =
            kotlin.enums.EnumEntriesKt.enumEntries(values());
}
