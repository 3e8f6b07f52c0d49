/*
 * Two causes for reaching the end of a trial: manual navigation, or text-to-speech finishing the
 * trial content.
 */
package app.trial;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum TrialEndTrigger {
    MANUAL_NAVIGATION,
    TTS_TRIAL_CONTENT_FINISHED;

    private static final EnumEntries<TrialEndTrigger> ENTRIES = AppUtils.enumEntries(values());

    public static EnumEntries<TrialEndTrigger> getEntries() {
        return ENTRIES;
    }
}
