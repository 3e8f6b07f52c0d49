/*
 * Three results of a conditional write; the declaration order fixes their ordinals.
 */
package drm;

// Outcome of a conditional write.
public enum WriteOutcome {
    COMMITTED,
    PRECONDITION_FAILED,
    ROW_CHANGED;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
