/*
 * Runs as a two-argument suspend lambda whose behaviour is fixed by resumeMode when it is
 * constructed. Each invoke calls create to build a fresh instance that carries the first argument
 * in value, then runs invokeSuspend on that copy. label records progress: 0 starts the body, and 1
 * resumes it after its single suspension point. In mode 0 the baseline offsets and the listener
 * share one Ref.ObjectRef, so the listener sees the value sampled here and any later replacement
 * it stores.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.pelnetec.talnenia.ui.reader.readium

import app.holder.WebViewUtils
import app.drm.migration.DispatchingCollector
import errors.IllegalBranchException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import producer.TickerState

/**
 * Suspend body with two modes. Mode 0 registers a pre-draw listener on the
 * owner's view and hands the scope and a cleanup task to
 * [WebViewUtils.awaitClose]. Any other mode collects the owner's
 * decoration state.
 */
internal class PreDrawSuspendLambda(
    private val owner: ScrollReaderNavigator,
    completion: Continuation<Any?>?,
    private val resumeMode: Int,
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>, Any?> {

    /**
     * 0 before the body has run and 1 after it has suspended. Any other value makes invokeSuspend
     * throw IllegalStateException.
     */
    private var label = 0
    /**
     * Holds the first argument passed to create: a TickerState in mode 0, or the collection scope
     * in other modes. It is set to null before suspending, so the suspended instance no longer
     * references it.
     */
    private var value: Any? = null

    /**
     * Both branches copy owner and value into a new instance. Only the mode differs: mode 0 stays
     * 0, and any other mode becomes 1. For example, an instance built with mode 2 creates copies
     * with mode 1, which still take the collecting branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        if (resumeMode == 0) {
            val next = PreDrawSuspendLambda(owner, completion as Continuation<Any?>, 0)
            next.value = value
            return next as Continuation<Unit>
        } else {
            val next = PreDrawSuspendLambda(owner, completion as Continuation<Any?>, 1)
            next.value = value
            return next as Continuation<Unit>
        }
    }

    /**
     * Every call starts a new instance, so the label and value of this receiver are never advanced
     * by invoke.
     */
    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
        if (resumeMode == 0) {
            return (create(p1, p2) as PreDrawSuspendLambda).invokeSuspend(Unit)
        } else {
            return (create(p1, p2) as PreDrawSuspendLambda).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (resumeMode) {
            0 -> {
            if (label == 0) {
                // Rethrows when the starting result carries a failure.
                result.throwOnFailure()
                val target = value as TickerState
                val previous = Ref.ObjectRef<Any?>()
                // The baseline is sampled before the listener is registered and is shared with it
                // through the ObjectRef.
                previous.element = ScrollReaderNavigator.sampleWebViewOffsets(owner)
                val listener = PreDrawNotifier(owner, previous, target)
                val observer = owner.composeView.viewTreeObserver
                observer.addOnPreDrawListener(listener)
                val releaseOnCancel =
                    SwitchTask(observer, owner, listener, 4)

                // label is set before the call, so a later resume through this continuation enters
                // the label 1 branch.
                value = null
                label = 1
                if (WebViewUtils.awaitClose(
                            target,
                            releaseOnCancel,
                            this,
                        ) === CoroutineSingletons.COROUTINE_SUSPENDED
                ) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED
                }
            } else if (label == 1) {
                // After resuming, a failed awaitClose is rethrown here; a normal resume falls
                // through to return Unit.
                result.throwOnFailure()
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Reached both when awaitClose finishes without suspending and after it resumes
            // normally.
            return Unit
            }
            else -> {
            // Read before the label check. After a suspension, value has been cleared, so this is
            // null on resume and is not used there.
            val scope = value as oz.l?

            if (label == 0) {
                result.throwOnFailure()
                val collector = DispatchingCollector(5, scope)

                value = null
                // Set before collect, so a resume lands in the label 1 branch.
                label = 1
                if (owner.decorationState.collect(
                            collector,
                            this,
                        ) === CoroutineSingletons.COROUTINE_SUSPENDED
                ) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED
                }
            } else if (label == 1) {
                result.throwOnFailure()
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // A normal return from collect, whether immediate or after resuming, ends in
            // IllegalBranchException. This body otherwise leaves only by rethrowing a failure.
            throw IllegalBranchException()
            }
        }
    }
}
