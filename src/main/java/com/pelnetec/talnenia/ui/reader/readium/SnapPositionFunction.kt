/*
 * Wraps a snap delegate: returns 0 and sets movedFlag when scrollState rejects the step, otherwise
 * returns the delegate's snapped position. When that position differs enough and onStep accepts,
 * it marks snappedFlag and keeps the spans read before snapping.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlin.jvm.internal.Ref

private class SnapPositionFunction(
    private val scrollState: ConvergingAnimation,
    private val movedFlag: Ref.BooleanRef,
    private val snapDelegate: d0.r1_2,
    private val snappedFlag: Ref.BooleanRef,
    private val snapTargets: Ref.ObjectRef<List<ScrollSpanItem>?>
) : d0.r1_2 {
    override fun a(targetX: Float): Float {
        if (!scrollState.step(targetX)) {
            movedFlag.element = true
            return 0f
        }
        val spans = scrollState.valueProvider()
        val snapped = snapDelegate.a(targetX)
        // Short-circuits: target 100 snapping to 100.3 differs by only 0.3, so onStep is never
        // called.
        val isSigned = Math.abs(targetX - snapped) > 0.5f &&
            scrollState.onStep(targetX)
        if (isSigned) {
            snappedFlag.element = true
            snapTargets.element = spans
        }
        return snapped
    }
}
