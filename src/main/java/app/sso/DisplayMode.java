/*
 * Three display states, with an entries list built once from values() when the class loads.
 */
package app.sso;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum DisplayMode {
    None,
    Foreground,
    Background;

    private static final EnumEntries<DisplayMode> entries = AppUtils.enumEntries(values());

    public static EnumEntries<DisplayMode> getEntries() {
        return entries;
    }
}
