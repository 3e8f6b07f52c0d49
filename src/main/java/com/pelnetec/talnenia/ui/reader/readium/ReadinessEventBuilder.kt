/*
 * Each public constructor stores its arguments in the same six untyped slots plus a variant tag,
 * and invoke casts the slots back by that tag, so a slot's meaning changes with the variant.
 */
package com.pelnetec.talnenia.ui.reader.readium

// Variant 0 fills the landing diagnostics event; variant 1 places a child inside a box layout.
class ReadinessEventBuilder private constructor(
    private val variant: Int,
    private val first: Any?,
    private val second: Any?,
    private val firstNumber: Int,
    private val third: Any?,
    private val fourth: Any?,
    private val secondNumber: Int,
) : (Any?) -> Unit {

    /**
     * Slot layout: result and reason go to first and second, generation to firstNumber, activity
     * to third, insets to fourth, and landingGap to secondNumber.
     */
    constructor(
        result: LandingResult,
        reason: String,
        generation: Int,
        activity: ReadiumReaderActivity,
        insets: SafeAreaInsets,
        landingGap: Int,
    ) : this(0, result, reason, generation, activity, insets, landingGap)

    /**
     * Slot layout: boxWidth goes to firstNumber and boxHeight to secondNumber, with measureScope
     * in third and measurePolicy in fourth.
     */
    constructor(
        placeable: s2.p1_2,
        measurable: s2.y0_2,
        measureScope: s2.b1_2,
        boxWidth: Int,
        boxHeight: Int,
        measurePolicy: h0.p_2,
    ) : this(1, placeable, measurable, boxWidth, measureScope, measurePolicy, boxHeight)

    /**
     * target must be a MutableMap<String, Any?> for variant 0 or a placement scope for variant 1,
     * or a cast fails; every variant other than 0 takes the placement branch.
     */
    override fun invoke(target: Any?) {
        when (variant) {
            0 -> {
                val result = first as LandingResult
                val reason = second as String
                val activity = third as ReadiumReaderActivity
                val insets = fourth as SafeAreaInsets
                @Suppress("UNCHECKED_CAST")
                val map = target as MutableMap<String, Any?>
                // Key prefixes follow the value type: e_ for names, n_ for numbers, b_ for
                // booleans.
                map["e_outcome"] = result.outcome.name
                map["e_reason"] = reason
                map["n_generation"] = firstNumber
                map["b_scroll"] = activity.isScrollMode()
                val geometry = result.geometry
                // b_geometry is always written, while the geometry numbers below are added only
                // when geometry is non-null.
                map["b_geometry"] = geometry != null
                map["n_safe_top"] = insets.safeTop
                map["n_safe_bottom"] = insets.safeBottom
                map["n_landing_gap"] = secondNumber
                // A missing overlay or content view is logged as 0, the same value as a real zero.
                map["n_overlay_top_bottom"] = activity.readerOverlay?.r() ?: 0
                map["n_overlay_bottom_height"] = activity.readerOverlay?.n() ?: 0
                map["n_content_top_padding"] = activity.contentView?.paddingTop ?: 0
                map["n_content_bottom_padding"] = activity.contentView?.paddingBottom ?: 0
                map["n_landing_retries"] = activity.landingRetryCount
                if (geometry != null) {
                    map["n_head_top"] = geometry.headTop
                    map["n_tail_top"] = geometry.tailTop
                    map["n_scroll_y"] = geometry.scrollY
                    map["n_max_scroll_y"] = geometry.maxScrollY
                    map["n_viewport_h"] = geometry.viewportHeight
                }
                // Scroll plan keys appear only when a plan exists.
                val scrollPlan = result.scrollPlan
                if (scrollPlan != null) {
                    map["b_need_scroll"] = scrollPlan.needScroll
                    map["n_target_scroll_y"] = scrollPlan.targetScrollY
                    map["b_clamped_top"] = scrollPlan.clampedTop
                    map["b_clamped_bottom"] = scrollPlan.clampedBottom
                }
            }
            else -> {
                val placeable = first as s2.p1_2
                val measurable = second as s2.y0_2
                val measureScope = third as s2.b1_2
                val measurePolicy = fourth as h0.p_2
                val placementScope = target as s2.o1_2
                val layoutDirection: androidx.compose.ui.unit.LayoutDirection = measureScope.layoutDirection
                // Box width and height come from firstNumber and secondNumber, passed with the
                // scope's layout direction and measurePolicy.a.
                h0.o_2.b(placementScope, placeable, measurable, layoutDirection, firstNumber, secondNumber, measurePolicy.a)
            }
        }
    }
}
