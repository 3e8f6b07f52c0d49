/*
 * Three probe roles; getEntries returns a list built once from values(), in declaration order.
 */
package app.reader5;

public enum ProbeMode {
    CONTROLLER,
    PROBE,
    NONE;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
