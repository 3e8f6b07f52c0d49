package com.pelnetec.talnenia.ui.reader.readium

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Suspend block that collects a snapshot flow built from the page host;
 * [mode] selects which of the two collectors runs.
 */
class PageLoadCoroutine(
    private val mode: Int,
    private val controller: FixedPageHost,
    private val source: j0.t_2,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        when (mode) {
            0 -> {
                val setContent = g1.i_2.H(BookViewHolder(source, controller))
                val collectTask = v0.j_2(
                    ww.q_2(setContent, null),
                    DatabaseWrapper(controller, 0),
                    null,
                )
                // Runs the collecting task in its own scope coroutine, started undispatched.
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val drain = tw.y1_2(continuation.context, continuation, 1)
                    val result = zd.f_2.h0(drain, true, drain, collectTask)
                    // COROUTINE_SUSPENDED keeps this call suspended until drain resumes the
                    // continuation; Unit means the task already finished.
                    if (result === COROUTINE_SUSPENDED) result else Unit
                }
            }
            else -> {
                // Any mode other than 0 lands here and collects in the calling coroutine.
                val setContent = g1.i_2.H(BookViewHolder(controller, source))
                ww.r.k(p5.p_2(3, setContent))
                    .collect(DatabaseWrapper(controller, 1))
            }
        }
    }
}
