/*
 * Pairs a voice list with its fetch time; null means read from storage.
 */
package speech

public class VoiceCacheEntry(
    val voices: List<SpeechTtsVoice>,
    val cachedAtMs: Long?,
)
