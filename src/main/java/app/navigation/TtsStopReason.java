/*
 * Four reasons speech playback stops: leaving the page, a non-playing state, a drift hard reset,
 * or reaching the trial boundary.
 */
package app.navigation;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum TtsStopReason {
    USER_NAVIGATED_AWAY_FROM_TTS_PAGE,
    PLAYBACK_STATE_NON_PLAYING,
    DRIFT_DETECTOR_HARD_RESET,
    TRIAL_BOUNDARY_REACHED_TO_STOP;

    private static final EnumEntries entries = AppUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
