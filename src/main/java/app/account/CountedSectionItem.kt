/*
 * Renders a section's title row, passing the managing flag and onClick through; the title gets the
 * item count appended when showCount is set.
 */
package app.account

class CountedSectionItem(
    val showCount: Boolean,
    val title: String,
    val items: List<AccountItem>,
    val uiState: LoginEntryUiState,
    val onClick: () -> Unit
) : (j0.b_2, g1.o_2, Int) -> Unit {
    override fun invoke(scope: j0.b_2, composer: g1.o_2, changed: Int) {
        val composerImpl = composer as g1.t_2
        if (composerImpl.P(changed and 1, (changed and 0x11) != 16)) {
            // For example, three items with showCount give "Saved（3）".
            BasicAccountRow(title + if (showCount) "（${items.size}）" else "", uiState.isManaging, onClick, composerImpl, 0)
            h0.c_2.e(composerImpl, androidx.compose.foundation.layout.b_2.e(u1.n_2.a, 8))
        } else {
            composerImpl.S()
        }
    }
}
