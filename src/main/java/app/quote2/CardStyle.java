/*
 * Defines four card styles, each with a string id and a flag telling whether it is drawn over a
 * background image; only CLASSIC sets that flag. The static block fills the entries list before it
 * creates the companion, so the companion's filter can read that list.
 */
package app.quote2;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum CardStyle {
    CLASSIC("classic", true),
    CALENDAR("calendar", false),
    CARD("card", false),
    PLAIN("plain", false);

    private static final EnumEntries entries;

    private final String id;
    private final boolean usesImage;

    public static final CardStyleCompanion Companion;

    static {
        entries = AppUtils.enumEntries(CardStyle.values());
        Companion = new CardStyleCompanion();
    }

    private CardStyle(String id, boolean usesImage) {
        this.id = id;
        this.usesImage = usesImage;
    }

    public static EnumEntries getEntries() {
        return CardStyle.entries;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean getUsesImage() {
        return this.usesImage;
    }

    /** The styles drawn without a background image, in declaration order. */
    @SuppressWarnings("unchecked")
    public static java.util.List<CardStyle> nonImageStyles() {
        // Delegates to the companion's filter, which returns a raw ArrayList; with the current
        // constants it holds CALENDAR, CARD and PLAIN.
        return CardStyleCompanion.nonImageStyles();
    }
}
