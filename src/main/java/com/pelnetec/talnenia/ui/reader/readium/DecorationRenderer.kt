/*
 * Injects a group's decoration script into the page in up to two passes, checking before and after
 * each injection that the decoration is still current. The script text is loaded on the IO
 * dispatcher, its placeholder is filled with the group id, and it is evaluated through the
 * ReaderNavigator held in initialSettings. A failed check before an evaluation is logged as
 * startup_dead and one after it as startup_delayed. Either failure returns from render, so no
 * later pass runs.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Injecte le script de décoration du groupe en deux passes espacées de 300 ms,
 * en vérifiant avant et après chaque injection que le rendu est toujours d'actualité.
 */
class DecorationRenderer(
    private val groupId: String,
    private val activity: ReadiumReaderActivity,
    private val decorations: DiagnosticContext,
    private val delayMs: Long,
    private val initialSettings: ReaderNavigator,
    private val href: String,
) {
    suspend fun render() {
        // Loading runs on Dispatchers.IO so that reading the script stays off the caller's thread.
        val script0 = withContext(Dispatchers.IO) {
            activity.loadDecorationScript()
        }
        // JSONObject.quote wraps the id in double quotes and escapes quotes and backslashes, so
        // the substituted text is a string literal; for example, abc becomes "abc" with its
        // quotes.
        val groupLiteral = JSONObject.quote(groupId)
        val script = script0.replace("__GROUP__", groupLiteral)
        val currentSettings = initialSettings

        // tentative is 0 and then 1; only pass 1 waits 300 ms before its check.
        repeat(2) { tentative ->
            if (tentative > 0) {
                delay(300)
            }
            if (!ReadiumReaderActivity.isDecorationCurrent(
                    activity,
                    groupId,
                    decorations,
                    delayMs,
                    currentSettings
                )
            ) {
                LoggerHolder.log(
                    "reader.decoration.stale",
                    decorations,
                    fields = { f ->
                        f("reason", "startup_dead")
                        f("groupId", groupId)
                    },
                )
                return
            }
            // If evaluation takes longer than 1500 ms, result is null, and the pass is still
            // logged with a null injector because only staleness stops the loop.
            val result = withTimeoutOrNull(1500L) {
                currentSettings.evaluateScript(href, script)
            }
            // Checked again because the evaluation suspends, and the decoration can stop being
            // current while it runs.
            if (!ReadiumReaderActivity.isDecorationCurrent(
                    activity,
                    groupId,
                    decorations,
                    delayMs,
                    currentSettings
                )
            ) {
                LoggerHolder.log(
                    "reader.decoration.stale",
                    decorations,
                    fields = { f ->
                        f("reason", "startup_delayed")
                        f("groupId", groupId)
                    },
                )
                return
            }
            LoggerHolder.log(
                "reader.decoration.render",
                decorations,
                fields = { f ->
                    f("src", href)
                    f("injector", result)
                    f("groupId", groupId)
                    f("pass", tentative)
                },
            )
        }
    }
}
