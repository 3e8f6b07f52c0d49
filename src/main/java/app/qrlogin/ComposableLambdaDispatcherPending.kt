package app.qrlogin

import app.alipay.LambdaSwitch
import app.analytics.ReaderActionLambda
import app.callbacks.SelectionColors
import app.callbacks.TextSelectionDefaults
import app.dispatch4.BoxWithConstraintsScope
import app.dispatch4.ConstraintsScopeImpl
import app.draw.CanvasFrame
import app.draw.DrawModifiers
import app.layout.ModifierRoot
import app.layout.UiModifier
import app.library.BookChineseMode
import app.library.ShelfArchivesForSyncSnapshot
import app.library.ShelfItemsForSyncSnapshot
import app.runtime.Composer2
import app.runtime.ComposerSlots
import app.ui.sheet2.Text
import app.unit.DpValue
import app.util7.ResourceIdUtils

/** Members of ComposableLambdaDispatcher that nothing in the app builds (no constructor call with index 0, 1 or 2; callers use 3 and 8); moved out unchanged: they need classes that exist nowhere (Composer2, ComposerSlots, app.ui.sheet2.Text, CanvasFrame, DpValue, ConstraintsScopeImpl, ResourceIdUtils.resolveString). */
private class ComposableLambdaDispatcherPending(private val index: Int) {
    fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? =
        when (index) {
            0 -> {
                val composer = p2 as Composer2
                val changed = p3 as Int
                // Bit 0 of changed, and whether bits 0x11 differ from 16, decide shouldExecute.
                // When it declines, the group is skipped.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val context =
                        ResourceIdUtils.resolveString(composer, com.pelnetec.talnenia.R.string.qr_login_cancel)
                    Text(
                        context, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            1 -> {
                val boxWithConstraints = p1 as BoxWithConstraintsScope
                val composer = p2 as Composer2
                var changed = p3 as Int

                // When neither bit 1 nor bit 2 is set, the scope's change state is filled in: 4 if
                // the instance changed, 2 if not.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changedInstance(boxWithConstraints)) 4 else 2
                }

                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 0x12)) {
                    // Square side: available width minus 72, at most 300.
                    val available = DpValue((boxWithConstraints as ConstraintsScopeImpl).maxWidth() - 72)
                    val limit = DpValue(300f)
                    val sideLength = (if (available.compareTo(limit) > 0) limit else available).value
                    val modifier = androidx.compose.foundation.layout.b_2.m(ModifierRoot, sideLength)
                    // The draw lambda is created on first composition and reused on later
                    // recompositions.
                    var onDraw = composer.rememberedValue()
                    if (onDraw === ComposerSlots.EMPTY) {
                        onDraw = LambdaSwitch(21)
                        composer.updateRememberedValue(onDraw)
                    }
                    CanvasFrame.draw(modifier, onDraw as Function1<Any?, Unit>, composer, 48)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            2 -> {
                val composer = p2 as Composer2
                val changed = p3 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val context =
                        ResourceIdUtils.resolveString(composer, com.pelnetec.talnenia.R.string.qr_login_success)
                    Text(
                        context, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        131070
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            else -> throw IllegalStateException("Unsupported index: $index")
        }
}
