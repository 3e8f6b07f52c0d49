/*
 * Three validation outcomes with no payload; getEntries lists them in declared order, with
 * ACCEPTED first.
 */
package app.util9;

public enum ValidationResult {
    ACCEPTED,
    EMPTY,
    INVALID;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(ValidationResult.values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
