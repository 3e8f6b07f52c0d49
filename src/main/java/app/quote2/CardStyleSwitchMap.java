/*
 * Builds a table from CardStyle ordinal to a 1-based case number that switch statements over
 * CardStyle use.
 */
package app.quote2;

// Maps CardStyle ordinals to switch case labels.
public abstract class CardStyleSwitchMap {
    public static final int[] $SwitchMap$quote$CardStyle;

    static {
        // Any slot not assigned below stays 0, which matches no case label.
        int[] map = new int[CardStyle.values().length];
        // Each assignment is guarded on its own, so a NoSuchFieldError for one constant leaves the
        // others mapped.
        try {
            map[CardStyle.CARD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CardStyle.CLASSIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CardStyle.CALENDAR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[CardStyle.PLAIN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$quote$CardStyle = map;
    }
}
