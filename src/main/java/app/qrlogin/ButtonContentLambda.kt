/*
 * Composes a row's content as a DrawArea whose draw lambda comes from value, keeping that lambda
 * in the composer's remembered slot so that recomposition reuses it until value changes.
 */
package app.qrlogin

import androidx.compose.foundation.layout.b_2
import app.drawing.DrawArea
import app.lambdas.DrawLambda
import app.layout.RowScope
import app.runtime.ComposeRuntime
import androidx.compose.runtime.Composer
import app.runtime.Composer2
import app.ui.EmptyModifier

/**
 * Button row content: a [DrawArea] with an 18-unit modifier whose draw lambda is remembered per [value].
 */
class ButtonContentLambda(
    @JvmField val value: Long,
) : Function3<RowScope, Composer, Int, Unit> {
    @Override
    public override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        flags: Int,
    ) {
        // Masking with 17 keeps bits 0 and 4, so flags of 16 give false, while 0 or 17 give true.
        val dirty = (flags and 17) != 16
        val impl = composer as Composer2
        if (impl.shouldExecute(flags and 1, dirty)) {
            val modifier = b_2.m(EmptyModifier, 18f)
            val changed = impl.changed(value)
            var onDraw = impl.rememberedValue()
            // The lambda is rebuilt on the first composition, when the slot holds
            // ComposeRuntime.empty, and whenever value changes.
            if (changed || onDraw === ComposeRuntime.empty) {
                onDraw = DrawLambda(value, 8)
                impl.updateRememberedValue(onDraw)
            }
            DrawArea(modifier, onDraw as Function1<*, *>, impl, 6)
        } else {
            // Nothing needs drawing, so the group is skipped.
            impl.skipToGroupEnd()
        }
    }
}
