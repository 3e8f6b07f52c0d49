/*
 * Three playback commands, with getEntries returning a Kotlin EnumEntries built once from
 * values().
 */
package app.player;

public enum PlaybackAction {
	PAUSE,
	RESUME,
	START;

	private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

	public static kotlin.enums.EnumEntries getEntries() {
		return entries;
	}
}
