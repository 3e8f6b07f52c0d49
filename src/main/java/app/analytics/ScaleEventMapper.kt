/*
 * Maps one stored float by kind. It becomes a percentage rate field, a uniform layer scale, or an
 * argument passed with a height to two theme helpers.
 */
package app.analytics

import com.stripe.android.uicore.StripeThemeKt
import graphics.LayerScope
import graphics.LayerScopeImpl
import mathutil.Rounding

class ScaleEventMapper(
    private val value: Float,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val p = p1 as MutableMap<String, Any?>
                // The scale is multiplied by 100 before conversion, so 1.25 becomes 125.0.
                p["n_rate_pct"] = Rounding.toRoundedInt(value * 100)
                return Unit
            }
            1 -> {
                val scale = p1 as LayerScope
                (scale as LayerScopeImpl).setScaleX(value)
                scale.setScaleY(value)
                return Unit
            }
            2 -> {
                val height = p1 as Float
                return StripeThemeKt.g(value, height)
            }
            else -> {
                val height = p1 as Float
                return StripeThemeKt.p(value, height)
            }
        }
    }
}
