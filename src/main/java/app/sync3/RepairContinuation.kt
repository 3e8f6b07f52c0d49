/*
 * A continuation for owner.resolveSession whose mutable fields carry that call's working values
 * between resumptions.
 */
package app.sync3

import app.entity.Token
import app.vault.UserScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class RepairContinuation(
    private val owner: SessionManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var account: Token? = null
    var stateHolder: TaggedHolder? = null
    var session: UserScope? = null
    var accountRef: Ref.ObjectRef<Any?>? = null
    var scope: Any? = null
    var counterRef: Ref.ObjectRef<Any?>? = null
    var lock: Any? = null
    var pending: Token? = null
    var pendingPair: Pair<Token, Long?>? = null
    var refreshed: Boolean = false
    var hasFailed: Boolean = false
    var attempt: Int = 0
    var maxAttempts: Int = 0
    var result: Any? = null
    var flags = 0

    /**
     * On resume the incoming result is stored, the sign bit of flags is set with Int.MIN_VALUE,
     * and resolveSession is re-entered with null, false, false and this object, whose return value
     * is passed straight back.
     */
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.flags = this.flags or Int.MIN_VALUE
        return owner.resolveSession(null, false, false, this)
    }
}
