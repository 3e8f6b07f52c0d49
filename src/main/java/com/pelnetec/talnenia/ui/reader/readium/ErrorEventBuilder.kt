/*
 * Copies the fields that errorFields derives from a throwable into a supplied event map,
 * overwriting any keys they share.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.ui.reader.readium.ErrorEvents as ReadiumDiagnostics

class ErrorEventBuilder(
    private val kind: Int,
    private val error: Throwable
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(values: MutableMap<String, Any?>) {
        // Every kind value, listed or not, takes the same path, so kind does not change which
        // fields are written.
        when (kind) {
            0 -> values.putAll(ReadiumDiagnostics.errorFields(error))
            1 -> values.putAll(ReadiumDiagnostics.errorFields(error))
            2 -> values.putAll(ReadiumDiagnostics.errorFields(error))
            3 -> values.putAll(ReadiumDiagnostics.errorFields(error))
            4 -> values.putAll(ReadiumDiagnostics.errorFields(error))
            else -> values.putAll(ReadiumDiagnostics.errorFields(error))
        }
    }
}
