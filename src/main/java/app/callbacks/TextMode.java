/*
 * Two text modes, with an EnumEntries list built once from values() and returned by getEntries.
 */
package app.callbacks;

public enum TextMode {
    EditableText,
    StaticText;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
