/*
 * Two highlight styles, each carrying a fixed lowercase string id read through getId; the entries
 * list is built once at load.
 */
package app.quote;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum QuoteHighlightStyle {
    SELECTION("selection"),
    HIGHLIGHT("highlight");

    private static final EnumEntries entries = AppUtils.enumEntries(values());
    private final String id;

    QuoteHighlightStyle(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getId() {
        return this.id;
    }
}
