/*
 * Hands out suspend lambdas that read a bundled script asset as text, or run the activity's
 * background task, only when invoked, not when built.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.CoroutineScope

internal object DiagnosticsScriptLoader {
    fun decorationScript(readiumReaderActivity: ReadiumReaderActivity): suspend CoroutineScope.() -> String = {
        readAsset(readiumReaderActivity, "diagnostics-decoration.js")
    }

    fun quoteProbeScript(readiumReaderActivity: ReadiumReaderActivity): suspend CoroutineScope.() -> String = {
        readAsset(readiumReaderActivity, "diagnostics-note-jump-quote-probe.js")
    }

    fun backgroundTask(readiumReaderActivity: ReadiumReaderActivity): suspend CoroutineScope.() -> Unit = {
        readiumReaderActivity.runBackgroundTask()
    }

    /**
     * Reads the whole asset into one string, and use closes the reader even if reading throws; a
     * missing asset makes open throw when the lambda runs.
     */
    private fun readAsset(readiumReaderActivity: ReadiumReaderActivity, assetName: String): String =
        readiumReaderActivity.assets.open(assetName).bufferedReader().use { reader ->
            reader.readText()
        }
}
