/*
 * Kinds of install or settings intent. Only ENGINE_INSTALL and GENERIC_INSTALL report support for
 * voice download, and the two settings values report false.
 */
package app.tts3;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum VoiceInstallIntent {
    ENGINE_INSTALL,
    GENERIC_INSTALL,
    ACCESSIBILITY_SETTINGS,
    GENERAL_SETTINGS;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final boolean getSupportsVoiceDownload() {
        return this == ENGINE_INSTALL || this == GENERIC_INSTALL;
    }
}
