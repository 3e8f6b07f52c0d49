@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.pelnetec.talnenia.ui.reader.readium

import accumulate.AccumulatingCollector
import app.callbacks.ReaderFlowCollector
import conditions.FlowCondition
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catchImpl
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.SafeCollector
import app.scope.ScopeComposite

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
            0 -> {
                val upstream = source as ReaderFlowOperator
                upstream.collect(ScopeFlowCollector(collector, operand as ScopeComposite, 2))
            }

            1 -> {
                val upstream = source as Flow<Any?>
                upstream.collect(ReaderFlowCollector(6, collector, operand as Function1<*, *>))
            }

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
                // The holder is created fresh on each collect, so every collection starts with
                // empty shared state.
                val active = Ref.ObjectRef<Any?>()
                val upstream = source as Flow<Any?>
                upstream.collect(AccumulatingCollector(active, collector, operand as Function2<*, *, *>))
            }

            5 -> { // collect until this collector aborts the flow
                val upstream = source as ReaderFlowOperator
                val stopCollector = ReaderFlowCollector(9, operand as FlowCondition, collector)
                try {
                    upstream.collect(stopCollector)
                } catch (e: AbortFlowException) {
                    // An abort raised by any other collector belongs to an enclosing operator and
                    // must keep propagating. Only this collector's own abort ends collection
                    // quietly.
                    if (e.owner !== stopCollector) {
                        throw e
                    }
                    // The abort has been swallowed, so this still lets a cancellation of the
                    // caller surface.
                    currentCoroutineContext().ensureActive()
                }
            }

            else -> {
                val upstream = source as Flow<Any?>
                upstream.collect(ReaderFlowCollector(10, collector, operand))
            }
        }
    }
}
