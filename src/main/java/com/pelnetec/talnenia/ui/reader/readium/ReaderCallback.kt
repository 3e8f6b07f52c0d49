/*
 * Adapts two-argument reader callbacks to activity actions chosen by bigId: 0 logs an image-page
 * zoom reset, 1 moves a scroll endpoint and any other value commits it.
 */
package com.pelnetec.talnenia.ui.reader.readium

import diagnostics.DiagnosticsLog
import kotlin.math.roundToInt

/** Reader callbacks: image-page zoom-reset event and endpoint updates. */
class ReaderCallback(val activity: ReadiumReaderActivity, val bigId: Int) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (bigId) {
            0 -> {
                // Each branch casts its arguments to the types it expects; a mismatch throws
                // ClassCastException.
                p1 as Double; p2 as Double
                DiagnosticsLog.event(
                    "reader.zoom.reset",
                    activity.eventContext(activity.currentPosition, "image_page")
                ) {
                    this["b_auto_restore"] = true
                    this["e_scale_action"] = "reset"
                    // Scales are rounded to four decimals, e.g. 1.234567 → 12345.67 → 12346 →
                    // 1.2346.
                    this["n_scale"] = (p1.toFloat() * 1e4).roundToInt().toDouble() / 1e4
                    this["n_new_scale"] = (p2.toFloat() * 1e4).roundToInt().toDouble() / 1e4
                }
            }
            1 -> {
                p1 as ScrollEdge
                p2 as Point2
                activity.moveEndpoint(p1, p2)
            }
            else -> {
                p1 as ScrollEdge;p2 as Point2
                activity.commitEndpoint(p1, p2)
            }
        }
    }
}
