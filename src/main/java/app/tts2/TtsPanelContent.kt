/*
 * Row content for a BoxWithConstraints, written as a Function3 that is invoked with the scope, the
 * composer and a change mask. It first fits the icon buttons (voice if showVoice, speed, timer,
 * and the shelf toggle if compact) into the scope's maxWidth by picking a gap and a cell width.
 * Then it emits a Row node directly through the composer and calls TtsPanelUi.TtsIconRow for each
 * button. Each optional button sits in its own start/end group, with an empty group in the else
 * branch, so the slot structure stays aligned when flags change.
 */
package app.tts2

import app.dispatch3.SwitchFunction
import app.util7.ResourceIdUtils
import com.pelnetec.talnenia.R
import node.NodeSetters
import runtime.ComposeStates
import runtime.ComposerApi
import runtime.ComposerCore
import textformat.CursorColumns
import ui.Alignments
import ui.EmptyModifier
import ui.ModifierMaterializer
import uilayout.ConstraintsScope
import uilayout.ConstraintsScopeImpl
import uilayout.RowPolicies
import uilayout.SpacedArrangement

final class TtsPanelContent(
    final val itemCount: Int,
    final val colors: PlayerPalette,
    final val voiceTitle: String,
    final val speedLabel: String,
    final val timerLabel: String,
    final val onVoiceClick: () -> Unit,
    final val onSpeedClick: () -> Unit,
    final val onTimerClick: () -> Unit,
    final val onShelfClick: () -> Unit,
    final val compact: Boolean,
    final val showVoice: Boolean,
    final val inShelf: Boolean,
) : Function3<ConstraintsScope, ComposerApi, Int, Unit> {
    override fun invoke(scope: ConstraintsScope, composer: ComposerApi, changed: Int) {
        var dirty = changed
        // scope = BoxWithConstraints receiver, composer = current composer, changed = change bitmask
        if ((dirty and 6) == 0) dirty = dirty or (if ((composer as ComposerCore).hasChanged(scope)) 4 else 2)
        val core = composer as ComposerCore
        // When the composer allows skipping, the whole group is skipped and the previously emitted
        // row stays as it was.
        if (!core.shouldRun(dirty and 1, (dirty and 19) != 18)) {
            core.skipGroup()
            return
        }
        val widthMaxPx = (scope as ConstraintsScopeImpl).maxWidth()
        // Despite the names, the first TtsFeatureActionLayout argument is the gap (layout.spacing)
        // and the second is the cell width (layout.width).
        val baseCellWPx = if (compact) 32f else 40f
        val cellHPx = if (compact) 56f else 64f
        // Shrink the gap first, then the cells, so that all items fit into the available width
        val layout = if (itemCount <= 1) {
            TtsFeatureActionLayout(baseCellWPx, cellHPx)
        } else {
            // Example, non-compact with 4 items: 40*3 + 64*4 = 376. A width of 300 gives an equal
            // gap of (300 - 256) / 3 ≈ 14.7, unless gapSmall is larger.
            val neededWidth = baseCellWPx * (itemCount - 1) + cellHPx * itemCount
            when {
                neededWidth <= widthMaxPx -> TtsFeatureActionLayout(baseCellWPx, cellHPx)
                else -> {
                    val equalWidth = ((widthMaxPx - cellHPx * itemCount) / (itemCount - 1))
                        .coerceAtLeast(TtsPanelUi.gapSmall)
                    when {
                        equalWidth * (itemCount - 1) + cellHPx * itemCount <= widthMaxPx ->
                            TtsFeatureActionLayout(equalWidth, cellHPx)
                        else -> {
                            // Even the smallest gap overflows, so the gap is fixed at gapSmall and
                            // the cells share what is left. A cell width never goes below 0 on
                            // very narrow screens.
                            val clampedGap = TtsPanelUi.gapSmall
                            val clampedCell = (widthMaxPx - (itemCount - 1) * clampedGap) / itemCount
                            TtsFeatureActionLayout(clampedGap, clampedCell.coerceAtLeast(0f))
                        }
                    }
                }
            }
        }
        val rowMod = androidx.compose.foundation.layout.b_2.d(EmptyModifier.INSTANCE, 1.0f)
        // The chosen gap becomes the fixed spacing between buttons in the row.
        val arrangement = SpacedArrangement(layout.spacing, true, SwitchFunction(10))
        val align = Alignments.centerVertically

        // The measure policy lays out children with that spacing, vertically centred.
        val rowPolicy = RowPolicies.rowPolicy(arrangement, align, core, 48)

        val rowGeneration = java.lang.Long.hashCode(core.compositeKey)

        val recomposeKey = core.localValues()

        val mergedMod = ModifierMaterializer.materialize(core, rowMod)
        val setKeyFn = NodeSetters.nodeFactory

        core.startNode()
        // The node is created only on first insertion; on recomposition the existing node is
        // reused. The setters below must run after this call, in this order, so they act on that
        // node.
        if (core.inserting) core.createNode(setKeyFn) else core.reuseNode()

        ComposeStates.setNodeValue(core, rowPolicy, NodeSetters.measurePolicy)
        ComposeStates.setNodeValue(core, recomposeKey, NodeSetters.localMap)
        ComposeStates.setNodeKey(core, rowGeneration, NodeSetters.compositeKeyHash)
        ComposeStates.initNode(core, NodeSetters.onInit)
        ComposeStates.setNodeValue(core, mergedMod, NodeSetters.modifier)
        // Every button gets the computed cell width, so when cells are clamped the buttons
        // themselves shrink.
        val iconButtonSize = layout.width
        if (showVoice) {
            // Each branch uses its own group key, so showing or hiding the voice button does not
            // shift the groups that follow.
            core.startGroup(-1837237758)
            TtsPanelUi.TtsIconRow(
                R.drawable.ic_tts_voice,
                voiceTitle,
                colors,
                iconButtonSize,
                "tts.full_player.voice",
                onVoiceClick,
                core,
                24576,
            )
            core.endGroup(false)
        } else {
            core.startGroup(-1836894681)
            core.endGroup(false)
        }
        TtsPanelUi.TtsIconRow(
            R.drawable.ic_tts_speed,
            run {
                // The speed label is inserted into the localized format string before it is shown.
                val uiCtx = ResourceIdUtils.getString(core, R.string.tts_panel_speed_label)
                CursorColumns.format(uiCtx, speedLabel)
            },
            colors,
            iconButtonSize,
            "tts.full_player.speed",
            onSpeedClick,
            core,
            24576,
        )
        TtsPanelUi.TtsIconRow(
            R.drawable.ic_tts_timer,
            timerLabel,
            colors,
            iconButtonSize,
            "tts.full_player.timer",
            onTimerClick,
            core,
            24576,
        )
        // The shelf toggle appears only in compact mode. Its icon and label flip with inShelf, and
        // onShelfClick is called either way.
        if (compact) {
            core.startGroup(-1836178209)
            TtsPanelUi.TtsIconRow(
                if (inShelf) R.drawable.ic_shelf_tts_added else R.drawable.ic_shelf_tts_add,
                run {
                    val uiCtx = ResourceIdUtils.getString(
                        core,
                        if (inShelf) R.string.trial_toolbar_in_shelf else R.string.trial_toolbar_add_shelf
                    )
                    uiCtx
                },
                colors,
                iconButtonSize,
                "tts.full_player.shelf_toggle",
                onShelfClick,
                core,
                24576,
            )
            core.endGroup(false)
        } else {
            core.startGroup(-1835555481)
            core.endGroup(false)
        }
        // Closes the row node opened by startNode, after all of its children have been emitted
        // into it.
        core.endGroup(true)
    }
}
