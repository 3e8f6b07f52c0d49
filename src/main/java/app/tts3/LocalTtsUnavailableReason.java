/*
 * Reasons local text-to-speech cannot be used: no engine, no offline voice, or cloud-only.
 * getEntries lists them in that order.
 */
package app.tts3;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum LocalTtsUnavailableReason {
    NO_ENGINE,
    NO_OFFLINE_VOICE,
    CLOUD_ONLY;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
