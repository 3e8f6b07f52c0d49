package app.tts3

import android.speech.tts.Voice
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import java.util.Locale

/** How the device engine's voices become the app's list of local voices (see [VoiceManager]). */
internal object SystemVoiceRules {

    private val HK_REGION_CODES = setOf("HK", "HKG")

    /** Whether [locale] is a Chinese language the app reads (Mandarin or Cantonese codes). */
    fun isChineseLocale(locale: Locale): Boolean =
        ChineseLanguages.CHINESE_LANGUAGE_CODES.contains(locale.language.lowercase(Locale.ROOT))

    /** The voice [name] names (its id or engine name), else the first of [voices]; null when empty. */
    fun resolveVoice(name: String, voices: List<VoiceProfile>): VoiceProfile? =
        VoiceManager.findVoiceById(name, voices) ?: voices.firstOrNull()

    /**
     * The profile of the engine's [voice]: its data is NOT_INSTALLED when the engine reports
     * "notInstalled", NETWORK when it needs a connection, else OFFLINE. Hong Kong Chinese counts as
     * Cantonese ("yue") when [hongKongAsCantonese].
     */
    fun toProfile(voice: Voice, hongKongAsCantonese: Boolean): VoiceProfile {
        val features = voice.features ?: emptySet()
        val availability = when {
            features.contains("notInstalled") -> VoiceDataState.NOT_INSTALLED
            voice.isNetworkConnectionRequired -> VoiceDataState.NETWORK
            else -> VoiceDataState.OFFLINE
        }
        val locale = voice.locale
        val hongKong = locale.country.uppercase(Locale.ROOT) in HK_REGION_CODES
        val language = if (hongKongAsCantonese && hongKong && locale.language == "zh") "yue" else locale.language
        val gender = when {
            features.any { it.contains("female", ignoreCase = true) } -> VoiceGender.FEMALE
            features.any { it.contains("male", ignoreCase = true) } -> VoiceGender.MALE
            else -> VoiceGender.UNKNOWN
        }
        val displayName = "${locale.getDisplayName(Locale.getDefault())} (${voice.name})"
        return VoiceProfile(voice.name, displayName, gender, language, availability)
    }

    /**
     * Whether a voice is probed before it is offered: only where the engine needs probing
     * ([needsProbe]), for a voice that claims to be offline and is not the one in use.
     */
    fun shouldProbe(needsProbe: Boolean, availability: VoiceDataState, isEngineCurrentVoice: Boolean): Boolean =
        needsProbe && !isEngineCurrentVoice && availability == VoiceDataState.OFFLINE

    /** [voices] with one entry per engine voice name, the first kept. */
    fun distinctByEngineVoice(voices: List<VoiceProfile>): List<VoiceProfile> = voices.distinctBy { it.engineVoiceName }

    /**
     * Whether the list needs the system-default placeholder: every one of the engine's
     * [rawCount] voices was filtered out ([keptCount] is 0) although the engine [enginePackage]
     * speaks Chinese.
     */
    fun needsDefaultVoice(rawCount: Int, keptCount: Int, enginePackage: String?, chineseAvailable: Boolean): Boolean =
        keptCount == 0 && enginePackage != null && chineseAvailable

    /** The name shown for the system-default placeholder voice. */
    fun defaultVoiceName(): String = APP.context?.getString(R.string.tts_voice_default) ?: "system_default"
}
