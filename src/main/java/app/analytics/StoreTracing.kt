package app.analytics

import android.os.SystemClock
import app.logging.EventLogger

/** The tracer of the store's loads (the home store's widget rows). */
object StoreTracing {
    val tracer = StoreTracer()
}

/**
 * Starts spans that write their started event, with the attributes, to the app's log, and on [StoreSpan.end]
 * their finished event with the time the span took.
 */
class StoreTracer {

    fun startSpan(startedEvent: String, finishedEvent: String, attributes: () -> Map<String, Any?>): StoreSpan {
        val attrs = attributes()
        EventLogger.info("$startedEvent $attrs", "StoreTracing")
        return StoreSpan(finishedEvent, attrs, SystemClock.elapsedRealtime())
    }
}

/** A started span; [end] writes its finished event once, later calls do nothing. */
class StoreSpan(val finishedEvent: String, val attributes: Map<String, Any?>, val startMs: Long) {

    private var ended = false

    fun end() {
        if (ended) return
        ended = true
        EventLogger.info("$finishedEvent $attributes durationMs=${SystemClock.elapsedRealtime() - startMs}", "StoreTracing")
    }
}
