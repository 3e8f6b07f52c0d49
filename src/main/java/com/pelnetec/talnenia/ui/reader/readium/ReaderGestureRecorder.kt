package com.pelnetec.talnenia.ui.reader.readium

import app.analytics.GestureType
import app.diagnostics2.LoggerHolder

/** Logs the reader's touch gestures as diagnostic events in the context of [activity]. */
class ReaderGestureRecorder(private val activity: ReadiumReaderActivity) {
    /** Records [gesture]; [action] is the action it led to, or null when none. */
    fun recordGesture(gesture: GestureType, action: Any?) {
        val sink = LoggerHolder.instance
        if (!sink.enabled) return
        sink.captureWithContext("reader.gesture", activity.eventContext(null, "gesture")) {
            it["e_gesture"] = gesture.id
            // e_action is omitted when there is no action.
            if (action != null) it["e_action"] = action.toString()
        }
    }
}
