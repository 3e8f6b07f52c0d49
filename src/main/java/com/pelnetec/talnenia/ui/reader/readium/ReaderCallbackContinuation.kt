/*
 * Keeps the suspended state of ResourceResponse.withBytes between steps; when resumed,
 * invokeSuspend hands the delivered value back by calling withBytes again with this same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pelnetec.talnenia.ui.reader.readium

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation of [ResourceResponse.withBytes]; the fields keep its locals across suspension points.
 */
class ReaderCallbackContinuation(
    @JvmField val owner: ResourceResponse,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var callback: Function1<*, *>? = null
    @JvmField var guard: cx.a_2? = null
    @JvmField var source: c10.m? = null
    @JvmField var holder: kotlin.jvm.internal.b0_2? = null
    @JvmField var target: q00.p_2? = null
    @JvmField var offset = 0
    @JvmField var limit = 0
    @JvmField var result: Any? = null
    @JvmField var labelFlags = 0

    /**
     * Resuming stores the delivered value in result, sets the top bit of labelFlags while keeping
     * its lower bits, then calls withBytes with null and this object.
     */
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.labelFlags = this.labelFlags or Int.MIN_VALUE
        return owner.withBytes(null, this)
    }
}
