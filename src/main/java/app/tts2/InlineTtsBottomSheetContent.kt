/*
 * Composes the inline TTS panel from the captured section, state, palette and callbacks, and
 * passes each of them straight to TtsPanelContent.
 */
package app.tts2

class InlineTtsBottomSheetContent(
    val section: TtsPanelSection,
    val state: TtsPlayerUiState,
    val palette: PlayerPalette,
    val onSelect: (Any?) -> Unit,
    val onClose: () -> Unit,
    val onChange: (Any?) -> Unit,
    val onUpdate: (Any?) -> Unit,
    val onToggle: (Any?) -> Unit,
) : (h0.w_2, g1.o_2, Int) -> Unit {
    public override fun invoke(scope: h0.w_2, composer: g1.o_2, changed: Int) {
        // The group may only be skipped when none of the relevant change bits are set.
        val shouldExecute = (changed and 0x00000011) != 16
        val composerImpl = composer as g1.t_2
        // Example: changed 16 masks to 16, giving false, while changed 0 or 17 gives true. P also
        // receives bit 0 of changed.
        if (composerImpl.P(changed and 0x00000001, shouldExecute)) {
            TtsPanelUi.TtsPanelContent(this.section, this.state, this.palette, this.onSelect, this.onClose, this.onChange, this.onUpdate, this.onToggle, composerImpl, 0)
        } else {
            composerImpl.S()
        }
        return
    }
}
