/*
 * Two stages around an audio write, with the entries list built once from values().
 */
package tts;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum AudioWriteStage {
    BEFORE_AUDIO_WRITE,
    AFTER_AUDIO_WRITE;

    private static final EnumEntries<AudioWriteStage> ENTRIES = AppUtils.enumEntries((Enum[]) values());

    public static EnumEntries<AudioWriteStage> getEntries() {
        return ENTRIES;
    }
}
