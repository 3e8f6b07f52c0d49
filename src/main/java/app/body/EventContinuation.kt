/*
 * Stores the suspended state of ByteBody.resolve across suspension points, and on resumption
 * records the result and calls resolve again with itself as the continuation.
 */
package app.body

import kotlin.coroutines.jvm.internal.ContinuationImpl as c_2
import kotlin.coroutines.jvm.internal.SuspendLambda as i_2
import kotlin.jvm.internal.b0_2

class EventContinuation(
    val owner: ByteBody,
    completion: c_2?
) : c_2(completion) {
    var labelBits: Int = 0

    var job: i_2? = null

    var finalTarget: b0_2? = null

    var nextTarget: b0_2? = null

    var savedState: Any? = null

    var result: Any? = null

    var resumeTarget: b0_2? = null

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // Setting the sign bit flags this call as a resumption for resolve, leaving the lower bits
        // untouched.
        labelBits = labelBits or Int.MIN_VALUE
        return owner.resolve(null, this)
    }
}
