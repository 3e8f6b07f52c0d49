/*
 * Turns one callback argument into a diagnostic record through LoggerHolder. mode picks the event
 * name, the expected argument type and the ErrorEventBuilder variant. Mode 0 wraps a field map in
 * EventFieldsWriter under reader.drm.open. Modes 1 and 5 and the default mode log
 * reader.navigation.result, and modes 2 to 4 log reader.decoration.render. A null error is never
 * recorded.
 */
package com.pelnetec.talnenia.drm

import com.pelnetec.talnenia.ui.reader.readium.ErrorEventBuilder
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder

/** 按 [mode] 记录阅读器事件：模式 0 接收字段表，其余模式接收错误。 */
internal class ReaderEventReporter(
    private val sink: DiagnosticContext?,
    private val mode: Int,
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (mode) {
            0 -> {
                // The cast is unchecked: a non-map argument throws ClassCastException here, and
                // the map's key and value types are never checked.
                @Suppress("UNCHECKED_CAST")
                val fields = arg as Map<String, Any?>
                LoggerHolder.instance.record(
                    "reader.drm.open",
                    sink,
                    EventFieldsWriter(0, fields),
                )
            }
            1 -> {
                // Mode 1 and the default mode also need a non-null sink, so without one they
                // record nothing. Modes 2 to 5 record even when sink is null.
                val error = arg as Throwable?
                if (error != null && sink != null) {
                    LoggerHolder.instance.record(
                        "reader.navigation.result",
                        sink,
                        ErrorEventBuilder(0, error),
                    )
                }
            }
            2 -> {
                // The builder variant differs by mode: mode 2 uses 4, 3 uses 5, 4 uses 3 and 5
                // uses 2, while mode 1 uses 0 and the default mode uses 1.
                val error = arg as Throwable?
                if (error != null) {
                    LoggerHolder.instance.record(
                        "reader.decoration.render",
                        sink,
                        ErrorEventBuilder(4, error),
                    )
                }
            }
            3 -> {
                val error = arg as Throwable?
                if (error != null) {
                    LoggerHolder.instance.record(
                        "reader.decoration.render",
                        sink,
                        ErrorEventBuilder(5, error),
                    )
                }
            }
            4 -> {
                val error = arg as Throwable?
                if (error != null) {
                    LoggerHolder.instance.record(
                        "reader.decoration.render",
                        sink,
                        ErrorEventBuilder(3, error),
                    )
                }
            }
            5 -> {
                val error = arg as Throwable?
                if (error != null) {
                    LoggerHolder.instance.record(
                        "reader.navigation.result",
                        sink,
                        ErrorEventBuilder(2, error),
                    )
                }
            }
            else -> {
                val error = arg as Throwable?
                if (error != null && sink != null) {
                    LoggerHolder.instance.record(
                        "reader.navigation.result",
                        sink,
                        ErrorEventBuilder(1, error),
                    )
                }
            }
        }
    }
}
