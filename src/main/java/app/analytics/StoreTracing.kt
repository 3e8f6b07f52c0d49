package app.analytics

import app.diagnostics2.ResultKind

/** The tracer of the store's loads (the home store's widget rows). */
object StoreTracing {
    val tracer = StoreTracer()
}

/**
 * Starts spans through the app's event tracer (SharedDispatchHolder.dispatchFactory.startSpan):
 * the started event with the attributes now, and on [StoreSpan.end] the finished event.
 */
class StoreTracer {

    @Suppress("UNCHECKED_CAST")
    fun startSpan(startedEvent: String, finishedEvent: String, attributes: () -> Map<String, Any?>): StoreSpan =
        StoreSpan(
            SharedDispatchHolder.dispatchFactory.startSpan(
                startedEvent,
                finishedEvent,
                { Unit },
                { attrs -> (attrs as MutableMap<String, Any?>).putAll(attributes()) },
            ),
        )
}

/** A started span (null reporter when event recording is off); [end] writes its finished event once. */
class StoreSpan(private val reporter: OnceReporter?) {

    fun end() {
        reporter?.report(ResultKind.SUCCESS)
    }
}
