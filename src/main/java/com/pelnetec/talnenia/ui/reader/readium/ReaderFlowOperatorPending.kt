@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.pelnetec.talnenia.ui.reader.readium

import accumulate.AccumulatingCollector
import app.callbacks.ReaderFlowCollector
import conditions.FlowCondition
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.internal.AbortFlowException
import app.scope.ScopeComposite
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Modes of ReaderFlowOperator that nothing in the app builds (no constructor call with mode 0, 1
 * or 5); moved out unchanged: they are copies of kotlinx.coroutines flow operator internals and
 * need classes that exist nowhere (ScopeFlowCollector, FlowCondition, ReaderFlowCollector kinds 6
 * and 9).
 */
private class ReaderFlowOperatorPending(val source: Any, val operand: Any) {
    suspend fun collect(mode: Int, collector: FlowCollector<Any?>) {
        when (mode) {
            0 -> {
                val upstream = source as ReaderFlowOperator
                upstream.collect(ScopeFlowCollector(collector, operand as ScopeComposite, 2))
            }

            1 -> {
                val upstream = source as Flow<Any?>
                upstream.collect(ReaderFlowCollector(6, collector, operand as Function1<*, *>))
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

        }
    }
}
