/*
 * Two-state enum, Closed then Open. getEntries returns entries built once from values().
 */
package app.ui;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum SheetValue {
    Closed,
    Open;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
