/*
 * Five color options, each holding a lowercase string value that ColorParser maps back to the
 * constant.
 */
package app.constants;

public enum ColorOption {
    COLOR_RED("red"),
    COLOR_BLUE("blue"),
    COLOR_YELLOW("yellow"),
    COLOR_ORANGE("orange"),
    /**
     * ColorParser matches literal strings, not getValue, so a new or renamed value needs a
     * matching case there.
     */
    LINE_ORANGE("line_orange");

    private final String value;

    ColorOption(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final ColorParser Companion = new ColorParser();
}
