/*
 * Writes the zoom scale before and after a change into a mutable event map under two fixed keys.
 */
package com.pelnetec.talnenia.ui.reader.readium

class ScaleEventBuilder(
    val beforeScale: Double,
    val afterScale: Double,
) : (MutableMap<String, Any?>) -> Unit {

    override fun invoke(runtimeEvent: MutableMap<String, Any?>) {
        runtimeEvent["n_scale_before"] = beforeScale
        runtimeEvent["n_scale_after"] = afterScale
    }
}
