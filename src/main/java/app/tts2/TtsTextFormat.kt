/*
 * Formats player values as display strings: speed multipliers, countdown timers and one-based page
 * positions. It also gives localized voice and engine names, looked up in small tables that map
 * ids to string resources, with fallbacks when an id is unknown.
 */
package app.tts2

import android.content.Context
import com.pelnetec.talnenia.R
import kotlin.math.max

object TtsTextFormat {
    fun formatSpeed(speed: Float): String {
        return "${speed}x"
    }

    fun formatTimer(totalMs: Long): String? {
        // Zero or negative durations give null. For example, 125000 ms is 125 s and shows as
        // 02:05; minutes never roll into hours, so 3700000 ms shows as 61:40.
        if (totalMs <= 0L) return null
        val totalSeconds = max(0L, totalMs) / 1000L
        val minutes = totalSeconds / 60L
        val seconds = totalSeconds % 60L
        val min = minutes.toString().padStart(2, '0')
        val sec = seconds.toString().padStart(2, '0')
        return "$min:$sec"
    }

    fun formatPageProgress(currentIndex: Int, totalCount: Int): String {
        if (totalCount <= 0) return ""
        // Converts the zero-based index to one-based and clamps it into 1..totalCount, so index 9
        // with a total of 5 shows 5/5 and index -3 shows 1/5.
        val current = (currentIndex + 1).coerceIn(1, totalCount)
        return "$current/$totalCount"
    }

    fun resolveVoiceName(context: Context, voiceId: String, fallbackDescription: String?): String? {
        // Every id with the server: prefix gets the cloud label. Other ids try the known-name
        // table, then a _default suffix, then the fallback, so the result can be null.
        if (voiceId.startsWith("server:")) return context.getString(R.string.tts_source_cloud_label)
        return voiceNames[voiceId]?.let(context::getString)
            ?: if (voiceId.endsWith("_default")) context.getString(R.string.tts_voice_default)
            else fallbackDescription
    }

    /** The name shown for the TTS engine [engineId]: a known engine's label, else the id itself. */
    fun modelName(context: Context, engineId: String): String =
        modelNames[engineId]?.let(context::getString) ?: engineId

    private val modelNames = mapOf(
        "system_tts" to R.string.tts_model_name_system_tts
    )

    private val voiceNames = mapOf(
        "system_default" to R.string.tts_system_voice_label
    )
}
