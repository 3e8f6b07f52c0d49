/*
 * Continuation for SyncManager.sync: its fields keep that call's locals and label across
 * suspension, and resuming stores the result and re-enters sync with this object.
 */
package app.sync3

import coroutines.ResumableContinuation

class StateContinuation(@JvmField val owner: SyncManager, completion: ResumableContinuation) : ResumableContinuation(completion) {
    @JvmField
    var flag: Boolean = false

    @JvmField
    var entry: SyncEntry? = null

    @JvmField
    var ref: kotlin.jvm.internal.w_2? = null

    @JvmField
    var pending: Any? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Setting the sign bit lets sync recognise that it is being resumed.
        this.label = this.label or Int.MIN_VALUE
        return this.owner.sync(false, this)
    }
}
