package app.util9;

/**
 * EMPTY is distinct from INVALID, so blank input can be reported separately from malformed input.
 */
public enum ValidationResult {
    ACCEPTED,
    EMPTY,
    INVALID;

    private static final dt.a_2 entries = bc.a_2.h(ValidationResult.values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}
