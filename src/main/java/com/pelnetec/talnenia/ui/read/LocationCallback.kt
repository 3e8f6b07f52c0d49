/*
 * Callback for a selected text range, where the default selectRange computes the end offset and
 * forwards it to onRangeSelected.
 */
package com.pelnetec.talnenia.ui.read

import app.diagnostics2.DiagnosticContext

interface LocationCallback {
    fun selectRange(index: Int, startOffset: Int, text: String, pagePath: String, context: DiagnosticContext?) {
        // A start of 10 with the text "abc" gives an end of 13, and pagePath and context go
        // unused.
        onRangeSelected(text, index, startOffset, text.length + startOffset)
    }

    fun onRangeSelected(text: String, index: Int, startOffset: Int, endOffset: Int)
}
