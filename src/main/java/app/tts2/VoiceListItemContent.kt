/*
 * Composes one voice row of a list by index and remembers a click handler that forwards that voice
 * to onSelect.
 */
package app.tts2

class VoiceListItemContent(
    val voices: List<TtsVoiceItem>,
    val state: TtsPlayerUiState,
    val palette: PlayerPalette,
    val onSelect: (TtsVoiceItem) -> Unit,
) : (j0.b_2, Int, g1.o_2, Int) -> Unit {
    public override fun invoke(itemScope: j0.b_2, index: Int, composer: g1.o_2, changed: Int) {
        val composerImpl = composer as g1.t_2
        // Collect which of the item parameters changed since the last composition.
        var dirty = if ((changed and 6) == 0) {
            (if (composerImpl.g(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composerImpl.e(index)) 32 else 16)
        }
        // Example: with changed 0 and g and e both false, dirty is 2 | 16 = 18, which masks to 18
        // and runs the row. With changed 0x80, dirty is 146, which equals 146 after masking and
        // skips the row.
        if (composerImpl.P(dirty and 0x00000001, (dirty and 0x93) != 146)) {
            // An index outside voices throws IndexOutOfBoundsException.
            val voice = voices.get(index)
            composerImpl.Y(-1454697801)
            // This is true only while the state is loading on the AI route and the voice is
            // enabled, selected and not a placeholder, with an id starting "server:".
            var isServerVoice = false
            if (state.isLoading) {
                if (state.isAiRoute) {
                    if (voice.isEnabled) {
                        if (voice.isSelected) {
                            if (!voice.isPlaceholder) {
                                isServerVoice = voice.voiceId.startsWith("server:")
                            }
                        }
                    }
                }
            }
            // The remembered click handler is rebuilt when the callback or the voice changes.
            val invalid = composerImpl.g(onSelect) or composerImpl.g(voice)
            var onClick: Any? = composerImpl.M()
            if (invalid || onClick == g1.n_2.a) {
                onClick = { onSelect(voice) }
                composerImpl.j0(onClick)
            }
            TtsPanelUi.TtsVoiceRow(voice, isServerVoice, palette, onClick as () -> Unit, composerImpl, 0)
            composerImpl.q(false)
        } else {
            composerImpl.S()
        }
        return
    }
}
