/*
 * Names three ways a quote's text was picked, each with a source string and a selection type. The
 * two selection modes share the source "selection" and differ only in type, while HIGHLIGHT has a
 * null type.
 */
package app.quote2;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum SelectionMode {
    SENTENCE_SELECTION("selection", "sentence"),
    SYSTEM_SELECTION("selection", "system"),
    HIGHLIGHT("highlight", null);

    private static final EnumEntries entries;
    private final String selectionType;
    private final String source;

    static {
        entries = AppUtils.enumEntries(SelectionMode.values());
    }

    /**
     * Parameters come in the order source, then selectionType, so getSelectionType returns null
     * for HIGHLIGHT and callers must allow for that.
     */
    private SelectionMode(String source, String selectionType) {
        this.source = source;
        this.selectionType = selectionType;
    }

    public static EnumEntries getEntries() {
        return SelectionMode.entries;
    }

    public final String getSelectionType() {
        return this.selectionType;
    }

    public final String getSource() {
        return this.source;
    }
}
