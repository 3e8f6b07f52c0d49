package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards flow values to a [FixedPageHost]: kind 0 takes a (list, flag) pair,
 * any other kind takes a page index and updates the navigation state.
 */
internal class ReaderPageFlowCollector(
    private val reader: FixedPageHost,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            // A value whose shape does not fit this kind throws ClassCastException.
            val p = value as Pair<*, *>
            val list = p.first as List<Any>
            val animated = p.second as Boolean
            // Both fields are set before releaseCallback runs, so the callback sees the new list
            // and flag together.
            reader.pendingWebViews = list
            reader.pendingAnimated = animated
            reader.releaseCallback.invoke()
        } else {
            // Any Number is accepted, and a fractional index is truncated.
            val index = (value as Number).toInt()
            reader.displayedIndexState.value = index
            val spec = reader.buildPageSpec(index)
            val delegateHost = reader.readiumSession.navigationDelegate
            val state = delegateHost.pageState as MutableState<Any?>
            state.value = spec
        }
    }
}
