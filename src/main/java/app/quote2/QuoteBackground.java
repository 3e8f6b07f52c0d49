/*
 * Immutable value that describes a quote background as a two-colour gradient given by hex strings,
 * plus an id and a dark flag. Equality, hashing and the text form all use the four fields.
 */
package app.quote2;

import ui.layout.HashUtils;
import app.parcel.TextBuilder;

public final class QuoteBackground {
    public final String fromHex;
    public final String id;
    public final boolean isDark;
    public final String toHex;

    public QuoteBackground(String id, String fromHex, String toHex, boolean isDark) {
        this.id = id;
        this.fromHex = fromHex;
        this.toHex = toHex;
        this.isDark = isDark;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof QuoteBackground) {
                QuoteBackground quotebackground = (QuoteBackground)obj;
                // Strings are compared with this object's fields as receivers, so a null field
                // here throws NullPointerException, while a null field in the other object just
                // gives false.
                return id.equals(quotebackground.id) && fromHex.equals(quotebackground.fromHex) && toHex.equals(quotebackground.toHex) && isDark == quotebackground.isDark;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Folds id, fromHex and toHex in that order with multiplier 31, then adds the Boolean hash
        // of isDark, which is 1231 for true and 1237 for false.
        return Boolean.hashCode(isDark) + HashUtils.addStringHash(HashUtils.addStringHash(id.hashCode() * 31, 31, fromHex), 31, toHex);
    }

    @Override // java.lang.Object
    public String toString() {
        return TextBuilder.start("QuoteBackground(id=", id, ", fromHex=", fromHex, ", toHex=").append(toHex).append(", isDark=").append(isDark).append(")").toString();
    }
}
