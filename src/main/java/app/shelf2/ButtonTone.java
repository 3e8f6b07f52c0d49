/*
 * Lists four button tones, pairing a normal or danger look with an enabled or disabled state;
 * getEntries returns a list built once at class load.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum ButtonTone {

    NORMAL,
    DANGER,
    DISABLED,
    DISABLED_DANGER;

    private static final EnumEntries<ButtonTone> entries$0 = AppUtils.enumEntries(ButtonTone.values());

    public static EnumEntries<ButtonTone> getEntries() {
        return entries$0;
    }
}
