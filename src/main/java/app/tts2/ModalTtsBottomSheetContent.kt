/*
 * Composes the modal TTS sheet: an orientation effect driven by section, palette, isLandscape and
 * isCompact, followed by the same panel content the inline sheet uses.
 */
package app.tts2

class ModalTtsBottomSheetContent(
    val section: TtsPanelSection,
    val palette: PlayerPalette,
    val isLandscape: Boolean,
    val isCompact: Boolean,
    val state: TtsPlayerUiState,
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
        if (composerImpl.P(changed and 0x00000001, shouldExecute)) {
            // The orientation effect runs before the panel content under the same composer, and
            // both calls get 0 as their last argument.
            TtsPanelUi.TtsOrientationEffect(section, palette, isLandscape, isCompact, composerImpl, 0)
            TtsPanelUi.TtsPanelContent(
                section,
                state,
                palette,
                onSelect,
                onClose,
                onChange,
                onUpdate,
                onToggle,
                composerImpl,
                0
            )
        } else {
            composerImpl.S()
        }
        return
    }
}
