/*
 * Runs one reader start-up task on a coroutine scope, chosen by kind. Kind 0 runs a ReaderLoadStep
 * with a time limit and returns its result, or null on timeout. Kinds 1 to 3 and the default
 * branch collect a model flow into a collector bound to the activity. Kind 4 applies a navigation
 * locator first and then follows the locator flow. Kind 5 follows the locator flow with a fresh
 * holder. Every branch except kind 0 returns Unit once its collection ends.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.lifecycle.z_2
import app.callbacks.ReaderFlowCollector
import dispatch.ReaderCollector
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import ww.h
import ww.n

// One of several reader start-up tasks; `kind` selects which flow is collected.
class ReaderLoadCoroutine(
    private val kind: Int,
    private val model: ReaderNavigator,
    private val activity: ReadiumReaderActivity
) : suspend (CoroutineScope) -> Any? {

    /**
     * Selects kind 0, the time-limited load step.
     */
    constructor(activity: ReadiumReaderActivity, model: ReaderNavigator) : this(0, model, activity)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            // Gives up after 1.5 seconds; null tells the caller the step did not finish.
            0 -> return withTimeoutOrNull(1_500L, ReaderLoadStep(0, model, activity, null))
            1 -> model.setSearchFlow().collect(ReaderCollector(1, activity))
            2 -> model.getDefaultFlow().collect(ReaderCollector(2, activity.defaultFlowTarget))
            3 -> model.setAnnotationFlow().collect(ReaderFlowCollector(2, activity, model))
            4 -> {
                val locator = model.getNavigationFlow().n()
                // The locator is applied before the flow is followed, so the first update already
                // has a starting position.
                activity.applyLocator(locator)
                ReaderFlowOperator(model.getLocatorFlow(), z_2(locator, null, 9))
                    .h(ReaderCoroutine(activity, null, 1))
            }
            5 -> {
                // A new holder on each call, shared only with the selection coroutine it is passed
                // to.
                val holder = Ref.ObjectRef<Any?>()
                model.getLocatorFlow().h(ReadiumSelectionCoroutine(activity, holder, null, 10))
            }
            else -> model.getStyleFlow().collect(ReaderStateCollector(activity, 1))
        }
        return Unit
    }
}
