/*
 * Three plain playback signal constants with no fields; getEntries returns them as an EnumEntries
 * list.
 */
package tts;

public enum PlaybackSignal {
    START,
    CHAPTER_END,
    KEEP_WAITING;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
