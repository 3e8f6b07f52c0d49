/*
 * Two viewport modes, CONTENT_INSET and STABLE_VIEWPORT, with the entries list built once at load.
 */
package app.navigation;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum ViewportMode {
    CONTENT_INSET,
    STABLE_VIEWPORT;

    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
