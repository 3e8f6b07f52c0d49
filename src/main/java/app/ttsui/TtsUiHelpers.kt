package app.ttsui

import android.content.Context
import app.tts2.TtsVoiceGroup
import app.tts2.TtsVoiceItem
import app.tts3.VoiceDataState
import app.tts3.VoiceProfile
import com.pelnetec.talnenia.R
import tts.TtsPlaybackController

/** Helpers that turn the TTS controller's data into what the global player shows. */
object TtsUiHelpers {

    /**
     * Pairs [bookIds] with [spokenNames] by position: a book id maps to the name the engine reads
     * for it. Entries beyond the shorter array are ignored.
     */
    fun spokenNameMap(bookIds: Array<String>, spokenNames: Array<String>): Map<String, String> =
        bookIds.zip(spokenNames).toMap()

    /**
     * The voice picker's groups: the device's voices and the cloud voices (ids with the "server:"
     * prefix), each shown when it has voices, whatever the chosen source (the picker marks the
     * selection only in the chosen source's group). Voice packs can be installed for the device's
     * voices unless the engine is the app's own ([builtInEngine]).
     */
    fun buildVoiceOptions(
        context: Context,
        controller: TtsPlaybackController?,
        voices: List<VoiceProfile>,
        builtInEngine: Boolean,
    ): List<TtsVoiceGroup> {
        val selectedId = controller?.currentVoiceId().orEmpty()
        val (cloud, local) = voices.partition { it.voiceId.startsWith("server:") }
        val groups = ArrayList<TtsVoiceGroup>(2)
        if (local.isNotEmpty()) {
            groups += TtsVoiceGroup("local", context.getString(R.string.tts_system_voice_label), local.map { it.toItem(selectedId) }, !builtInEngine)
        }
        if (cloud.isNotEmpty()) {
            groups += TtsVoiceGroup("server", context.getString(R.string.tts_source_cloud_label), cloud.map { it.toItem(selectedId) }, false)
        }
        return groups
    }

    /** The label of the selected voice: its name in [groups], else [voiceName] (empty when null). */
    fun voiceLabel(voiceId: String, voiceName: String?, groups: List<TtsVoiceGroup>): String =
        groups.asSequence().flatMap { it.voices.asSequence() }.firstOrNull { it.voiceId == voiceId }?.label
            ?: voiceName.orEmpty()

    /** The toast after a voice change: the engine's notice when it gave one, else the voice's name. */
    fun switchMessage(context: Context, message: String?, voiceLabel: String): String? =
        message ?: voiceLabel.takeIf { it.isNotBlank() }

    private fun VoiceProfile.toItem(selectedId: String) = TtsVoiceItem(
        voiceId = voiceId,
        label = displayName,
        language = language,
        availability = availability,
        isSelected = voiceId == selectedId || engineVoiceName == selectedId,
        description = description,
        isEnabled = availability != VoiceDataState.NOT_INSTALLED,
        showsUnavailableIcon = availability == VoiceDataState.NOT_INSTALLED,
    )
}
