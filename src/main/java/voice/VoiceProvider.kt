/*
 * Normalises TTS engine ids, formats floats as short decimal strings, strips a server prefix from
 * voice ids, and chooses between a module's local and remote versions. The string helpers are
 * static and independent of the version choice.
 */
package voice

import android.content.Context
import engine.EngineContract
import modules.VersionPolicy
import modules.VersionSource
import selection.ModuleSelection
import java.math.BigDecimal
import java.math.BigInteger

class VoiceProvider : EngineContract, VersionPolicy {

    companion object {

        /**
         * Every id except "server_tts" maps to "system_tts", including an empty id.
         */
        @JvmStatic
        fun normalizeEngineId(engineId: String): String {
            return when (engineId) {
                "server_tts" -> "server_tts"
                else -> "system_tts"
            }
        }

        @JvmStatic
        fun formatFloat(value: Float): String {
            // Whole values keep one decimal, so 3f gives "3.0". Other values go through the
            // float's own string, so 2.50f gives "2.5" rather than a long binary expansion.
            return if (value == value.toLong().toFloat()) {
                String.format("%.1f", value)
            } else {
                val decimal = BigDecimal(value.toString())
                (if (decimal.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else decimal.stripTrailingZeros())
                    .toPlainString()
            }
        }

        @JvmStatic
        fun stripServerPrefix(voiceId: String): String {
            var stripped: String? = null
            // The prefix check is case-sensitive. The bare id "server:" is returned unchanged
            // because nothing follows the prefix.
            if (voiceId.startsWith("server:", false)) {
                val rest = voiceId.removePrefix("server:")
                if (rest.length > 0) {
                    stripped = rest
                }
            }
            return stripped ?: voiceId
        }
    }

    override fun selectModule(context: Context, moduleId: String, versions: VersionSource): ModuleSelection {
        val result = ModuleSelection()
        result.localVersion = versions.localVersion(context, moduleId)
        val remote = versions.remoteVersion(context, moduleId, true)
        result.remoteVersion = remote
        val local = result.localVersion
        // 0 when neither version exists, -1 when the local one is at least as new, else 1.
        if (local == 0 && remote == 0) {
            result.selection = 0
            return result
        }
        // For example, local 3 and remote 5 give 1; local 5 and remote 5 give −1; local 0 and
        // remote 2 give 1.
        result.selection = if (local >= remote) -1 else 1
        return result
    }
}
