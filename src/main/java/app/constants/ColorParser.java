/*
 * Maps a color string back to its ColorOption, falling back to COLOR_RED.
 */
package app.constants;

public final class ColorParser {

    /**
     * Matching is exact and case-sensitive, and null and unmatched input both yield COLOR_RED:
     * "line_orange" gives LINE_ORANGE, but "Blue" or "green" gives COLOR_RED.
     */
    public static ColorOption from(String value) {
        if (value != null) {
            switch (value) {
                case "orange":
                    return ColorOption.COLOR_ORANGE;
                case "yellow":
                    return ColorOption.COLOR_YELLOW;
                case "red":
                    return ColorOption.COLOR_RED;
                case "blue":
                    return ColorOption.COLOR_BLUE;
                case "line_orange":
                    return ColorOption.LINE_ORANGE;
                default:
                    break;
            }
        }
        return ColorOption.COLOR_RED;
    }
}
