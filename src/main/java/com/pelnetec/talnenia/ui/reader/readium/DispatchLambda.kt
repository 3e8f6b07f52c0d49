/*
 * Adapts a captured popup object into a Compose content lambda that takes a Composer and an Int of
 * changed flags. The case index picks the body: a ConflictDialog is rendered through ListPanel,
 * and an OrderConfirmPopup through DetailPanel. Each body caches two callbacks in consecutive
 * remembered slots and passes them to the renderer.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.runtime.Composer
import librarypanels.DetailPanelAction
import app.store.OrderConfirmPopup
import app.store.ConflictDialog
import app.store.PopupDismissAction
import listpanels.ListPanel
import panelviews.DetailPanel

/**
 * Runs one of several two-argument lambda bodies, selected by [caseIndex], on the [captured] value.
 */
@Suppress("UNCHECKED_CAST")
class DispatchLambda(
    @JvmField val caseIndex: Int,
    @JvmField val captured: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Takes the captured value first and the case index last, and forwards both to the primary
     * constructor; the middle Int is not stored.
     */
    constructor(captured: Any?, unusedFlag: Int, caseIndex: Int) : this(caseIndex, captured)

    /**
     * Dispatches on caseIndex: 12 is the ConflictDialog body and 14 the OrderConfirmPopup body,
     * both returning Unit; any other index throws.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each case casts captured to its own type, so an index paired with the wrong value fails
        // with ClassCastException rather than IllegalArgumentException.
        return when (caseIndex) {
            12 -> {
                val panel = captured as ConflictDialog
                val composer = p1 as Composer
                val changedFlags = p2 as Int
                val empty = Composer.Empty
                // Rendering is skipped only when the low two bits equal 2 and the composer is
                // skipping; for example, flags 6 give 6 and 3 = 2, while flags 5 give 1 and always
                // render.
                val shouldRender = (changedFlags and 3) != 2
                if (shouldRender || !composer.skipping) {
                    val items = panel.conflicts
                    val loading = panel.allowDismiss
                    val firstChanged = composer.changedInstance(panel)
                    var firstAction = composer.rememberedValue()
                    // A new PopupDismissAction with selector 0 is built only when the panel
                    // instance changed or the slot is empty, so recompositions with the same panel
                    // reuse it.
                    if (firstChanged || firstAction === empty) {
                        firstAction = PopupDismissAction(panel, 0)
                        composer.updateRememberedValue(firstAction)
                    }
                    val onFirst = firstAction as Function0<Unit>
                    val secondChanged = composer.changedInstance(panel)
                    // Reads the next slot, so these two reads must keep this order on every
                    // composition.
                    var secondAction = composer.rememberedValue()
                    if (secondChanged || secondAction === empty) {
                        secondAction = PopupDismissAction(panel, 1)
                        composer.updateRememberedValue(secondAction)
                    }
                    ListPanel.render(items, loading, onFirst, secondAction as Function0<Unit>, composer, 0)
                } else {
                    // Keeps this group's previous output.
                    composer.skipToGroupEnd()
                }
                Unit
            }
            14 -> {
                val panel = captured as OrderConfirmPopup
                val composer = p1 as Composer
                val changedFlags = p2 as Int
                val empty = Composer.Empty
                val shouldRender = (changedFlags and 3) != 2
                if (shouldRender || !composer.skipping) {
                    val detail = panel.purchaseState
                    val options = panel.confirmAction
                    val firstChanged = composer.changedInstance(panel)
                    var firstAction = composer.rememberedValue()
                    // Caches callbacks as the ConflictDialog case does, using DetailPanelAction
                    // selectors 0 and 1.
                    if (firstChanged || firstAction === empty) {
                        firstAction = DetailPanelAction(panel, 0)
                        composer.updateRememberedValue(firstAction)
                    }
                    val onFirst = firstAction as Function0<Unit>
                    val secondChanged = composer.changedInstance(panel)
                    var secondAction = composer.rememberedValue()
                    if (secondChanged || secondAction === empty) {
                        secondAction = DetailPanelAction(panel, 1)
                        composer.updateRememberedValue(secondAction)
                    }
                    DetailPanel.render(detail, options, onFirst, secondAction as Function0<Unit>, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            else -> throw IllegalArgumentException("DispatchLambda: unsupported case $caseIndex")
        }
    }
}
