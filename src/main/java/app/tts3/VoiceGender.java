/*
 * Gender of a voice, with UNKNOWN besides MALE and FEMALE. getEntries returns them in declaration
 * order.
 */
package app.tts3;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum VoiceGender {
    MALE,
    FEMALE,
    UNKNOWN;

    private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
