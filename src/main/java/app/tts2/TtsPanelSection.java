/*
 * Four panel sections, VOICE, SPEED, TIMER and CHAPTER, whose entries list is built once at class
 * load.
 */
package app.tts2;

public enum TtsPanelSection {
    VOICE,
    SPEED,
    TIMER,
    CHAPTER;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
