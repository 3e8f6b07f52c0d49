/*
 * Immutable set of five quote editor colors: page, panel, unselected pill, divider and idle ring,
 * each kept as a packed long. Equality goes through ColorFormatter.isSameColor field by field,
 * hashing mixes the raw longs, and toString prints each color through ColorFormatter.
 */
package app.quote;

import graphics.ColorFormatter;
import ui.layout.HashUtils;
import app.parcel.TextBuilder;
import app.text2.TextUtils2;

public final class QuoteEditorColors {
    public final long divider;
    public final long idleRing;
    public final long page;
    public final long panel;
    public final long unselectedPill;

    /**
     * Arguments come in page, panel, unselectedPill, divider, idleRing order, which differs from
     * the field declaration order, so they must be passed positionally as listed here.
     */
    public QuoteEditorColors(long page, long panel, long unselectedPill, long divider, long idleRing) {
        this.page = page;
        this.panel = panel;
        this.unselectedPill = unselectedPill;
        this.divider = divider;
        this.idleRing = idleRing;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QuoteEditorColors)) {
            return false;
        }
        QuoteEditorColors quoteEditorColors = (QuoteEditorColors) obj;
        return ColorFormatter.isSameColor(this.page, quoteEditorColors.page) && ColorFormatter.isSameColor(this.panel, quoteEditorColors.panel) && ColorFormatter.isSameColor(this.unselectedPill, quoteEditorColors.unselectedPill) && ColorFormatter.isSameColor(this.divider, quoteEditorColors.divider) && ColorFormatter.isSameColor(this.idleRing, quoteEditorColors.idleRing);
    }

    @Override
    public final int hashCode() {
        int hashSeed = ColorFormatter.hashSeed;
        // Fields fold in constructor order: page times 31, then panel, unselectedPill and divider
        // through HashUtils.combineHashLong, with idleRing added last.
        return Long.hashCode(this.idleRing) + HashUtils.combineHashLong(HashUtils.combineHashLong(HashUtils.combineHashLong(Long.hashCode(this.page) * 31, 31, this.panel), 31, this.unselectedPill), 31, this.divider);
    }

    @Override
    public final String toString() {
        String colorString = ColorFormatter.toString(this.page);
        String colorString2 = ColorFormatter.toString(this.panel);
        String colorString3 = ColorFormatter.toString(this.unselectedPill);
        String colorString4 = ColorFormatter.toString(this.divider);
        String colorString5 = ColorFormatter.toString(this.idleRing);
        // The message is built in three steps, each helper taking the next value and the label
        // that follows it, ending with the closing parenthesis.
        StringBuilder startBuilder = TextBuilder.startBuilder("QuoteEditorColors(page=", colorString, ", panel=", colorString2, ", unselectedPill=");
        TextUtils2.appendFourStrings(startBuilder, colorString3, ", divider=", colorString4, ", idleRing=");
        return TextUtils2.appendTwoStrings(startBuilder, colorString5, ")");
    }
}
