/*
 * Enum of the empty-result states a search list can show, with an entries list built once from
 * values().
 */
package app.store.list;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum SearchResultState {
    SHELF_EMPTY,
    STORE_EMPTY,
    STORE_NO_NETWORK;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
