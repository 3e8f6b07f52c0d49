/*
 * The two constructors store different things in the same fields. subject holds the outcome string
 * or the listener state, source holds the failed-image count or the tap mapper, and value holds
 * the wait time or the tap context value. invoke casts them back according to kind, so each field
 * may only be read under the kind that set it.
 */
package com.pelnetec.talnenia.ui.reader.readium

import observable.ComposeContext
import app.text.TapContext
import app.text.TapEvent
import app.text.TapListener

/**
 * 两种回调共用的实现：kind 为 0 时填写页面等待事件的字段，为 1 时把点击事件换算后转给当前监听器。
 */
class ReadiumEventCallback : (Any?) -> Unit {
    val kind: Int
    val subject: Any?
    val source: Any?
    val pageIndex: Int
    val value: Long

    constructor(listenerState: ComposeContext<*>, tapMapper: PageTapMapper, pageIndex: Int, value: Long) {
        kind = 1
        subject = listenerState
        source = tapMapper
        this.pageIndex = pageIndex
        this.value = value
    }

    constructor(outcome: String, pageIndex: Int, waitMs: Long, failedImages: Int?) {
        kind = 0
        subject = outcome
        this.pageIndex = pageIndex
        value = waitMs
        source = failedImages
    }

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val m = arg as MutableMap<String, Any?>
                val outcome = subject as String
                m["e_outcome"] = outcome
                m["n_page_index"] = pageIndex
                m["n_wait_ms"] = value
                // True only for the exact outcome "ready"; any other outcome string gives false.
                m["b_ready"] = outcome == "ready"
                // A null count is written as -1, so null gives n_failed_images = -1 while 2 stays
                // 2.
                val failedImages = source as Int?
                m["n_failed_images"] = failedImages ?: -1
            }
            else -> {
                val event = arg as TapEvent
                // The listener is read from the state on every tap, so whichever listener is
                // current at that moment receives the mapped event.
                val listener = (subject as ComposeContext<*>).value as TapListener
                val mapped = (source as PageTapMapper).translate(event.value, pageIndex)
                listener.onTap(TapEvent(mapped), TapContext(value))
            }
        }
    }
}
