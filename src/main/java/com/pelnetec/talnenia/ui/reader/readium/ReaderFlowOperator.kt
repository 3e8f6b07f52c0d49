@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.pelnetec.talnenia.ui.reader.readium

import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catchImpl
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.internal.SafeCollector

/**
 * One Flow whose behaviour is chosen by mode. Source and operand are cast per mode when collected,
 * so a mismatched pair fails with ClassCastException only once collection starts.
 */
class ReaderFlowOperator(
    val mode: Int,
    val source: Any,
    val operand: Any,
) : Flow<Any?> {

    /**
     * This constructor always selects mode 4.
     */
    constructor(upstream: Flow<*>, operation: Function2<*, *, *>) : this(4, upstream, operation as SuspendLambda)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            2 -> { // run the start action on a safe collector, then delegate to the tail flow
                val safeCollector = SafeCollector(collector, currentCoroutineContext())
                try {
                    val action = source as suspend FlowCollector<Any?>.() -> Unit
                    action(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
                val tail = operand as Flow<Any?>
                tail.collect(collector)
            }

            3 -> { // hand an upstream failure to the error action
                val upstream = source as Flow<Any?>
                // A null cause means upstream completed normally, so the error handler runs only
                // on an upstream failure.
                val cause = upstream.catchImpl(collector)
                if (cause != null) {
                    val handler = operand as suspend FlowCollector<Any?>.(Throwable) -> Unit
                    handler(collector, cause)
                }
            }

            4 -> {
                // Values are dropped while the operation holds for them; from the first one it
                // rejects on, every value passes. Each collect starts dropping afresh.
                val upstream = source as Flow<Any?>
                upstream.dropWhile(operand as suspend (Any?) -> Boolean).collect(collector)
            }

            else -> {
                val upstream = source as Flow<Any?>
                // Runs the operation on each value, then passes the value on.
                upstream.onEach(operand as suspend (Any?) -> Unit).collect(collector)
            }
        }
    }
}
