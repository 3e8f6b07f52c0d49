package app.tts4;

import kotlin.enums.EnumEntries;

import enumsupport.EnumHelpers;

public enum SplashAction {
    SHOW_SPLASH,
    FINISH_KEEP_TASK;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumHelpers.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
