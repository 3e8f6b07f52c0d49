/*
 * Three engine states with no attached data; SwitchMaps gives them switch cases in reverse
 * declaration order.
 */
package tts;

public enum EngineState {
    READY,
    UNAVAILABLE,
    SUPERSEDED;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
