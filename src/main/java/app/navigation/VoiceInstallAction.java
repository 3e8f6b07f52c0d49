/*
 * Three follow-up actions: show the voice install guide, show a toast, or take none.
 */
package app.navigation;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum VoiceInstallAction {
    SHOW_VOICE_INSTALL_GUIDE,
    SHOW_TOAST,
    NONE;

    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
