/*
 * Holds the state of a suspended FetchRepository.fetchLocked call between resumptions, including
 * its label, saved locals and the last result delivered.
 */
package drm

import continuations.ContinuationLike
import kotlin.jvm.functions.Function1

class ResumeContinuation(
    val owner: FetchRepository,
    continuation: ContinuationLike?
) : ContinuationLike(continuation) {
    var label:     Int      = 0
    var ref:       kotlin.jvm.internal.w_2? = null
    var flag:      Boolean  = false
    var first:     Any?     = null
    var second:    Any?     = null
    var result:    Any?     = null
    var state:     DataRow? = null
    var block:     Function1<*, *>? = null

    override fun invokeSuspend(value: Any?): Any? {
        result   = value
        // Setting the top bit of label before re-entering lets fetchLocked tell a resumption from
        // a fresh call. fetchLocked is re-entered with this object as its completion, with null
        // and false for the other arguments.
        label    = label or Int.MIN_VALUE
        return owner.fetchLocked(
            name          = null,
            allowFallback = false,
            onResult      = null,
            completion    = this
        )
    }
}
