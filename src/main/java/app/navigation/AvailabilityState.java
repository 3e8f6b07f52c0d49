/*
 * Three availability states, keeping UNKNOWN apart from a confirmed result; the entries list is
 * built once.
 */
package app.navigation;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum AvailabilityState {
    UNKNOWN,
    AVAILABLE,
    UNAVAILABLE;

    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
