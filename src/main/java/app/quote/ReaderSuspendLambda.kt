/*
 * Runs one of several suspend bodies chosen by label; the only body given here, label 3, returns
 * the reader to a saved location. invoke builds a fresh copy through create and runs that copy's
 * invokeSuspend, so a call never changes the fields of the instance it was made on. receiver,
 * first and second are untyped and are cast to concrete types only inside the body.
 */
package app.quote

import direction.Locator as ReaderLocation
import app.coroutines.jvm.SuspendLambda as SuspendBlock
import v9.Logger2
import com.pelnetec.talnenia.ui.reader.readium.ReaderNavigator as ReaderNavigationController
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import kotlin.coroutines.Continuation

/**
 * Suspend block whose body is selected by [label].
 */
class ReaderSuspendLambda(
    var receiver: Any?,
    val first: Any?,
    val second: Any?,
    completion: Continuation<Any?>?,
    val label: Int
) : SuspendBlock(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Leaves receiver null; create uses this constructor for the labels whose receiver is filled
     * from the value argument right after construction.
     */
    constructor(
        first: Any?,
        second: Any?,
        completion: Continuation<Any?>?,
        label: Int
    ) : this(null, first, second, completion, label)

    /**
     * Copies first, second and label into a new instance bound to completion. Labels 2, 4, 6, 12
     * and 15, and every label outside 0 to 15, take receiver from value, while the rest keep this
     * instance's receiver. For example, label 2 with value x gives a copy whose receiver is x,
     * while label 3 ignores x and keeps the original receiver.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        return when (label) {
            0 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 0)
            1 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 1)
            2 -> ReaderSuspendLambda(first, second, completion as Continuation<Any?>, 2).also {
                it.receiver = value
            }
            3 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 3)
            4 -> ReaderSuspendLambda(first, second, completion as Continuation<Any?>, 4).also {
                it.receiver = value
            }
            5 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 5)
            6 -> ReaderSuspendLambda(first, second, completion as Continuation<Any?>, 6).also {
                it.receiver = value
            }
            7 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 7)
            8 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 8)
            9 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 9)
            10 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 10)
            11 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 11)
            12 -> ReaderSuspendLambda(first, second, completion as Continuation<Any?>, 12).also {
                it.receiver = value
            }
            13 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 13)
            14 -> ReaderSuspendLambda(receiver, first, second, completion as Continuation<Any?>, 14)
            15 -> ReaderSuspendLambda(first, second, completion as Continuation<Any?>, 15).also {
                it.receiver = value
            }
            else -> ReaderSuspendLambda(first, second, completion as Continuation<Any?>, 16).also {
                it.receiver = value
            }
        }
    }

    /**
     * Every branch does the same thing: it makes a copy through create and runs that copy's body
     * with Unit as the result, returning whatever invokeSuspend returns.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        return when (label) {
            0 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            1 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            2 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            3 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            4 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            5 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            6 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            7 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            8 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            9 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            10 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            11 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            12 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            13 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            14 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            15 -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
            else -> (create(value, completion as Continuation<*>) as ReaderSuspendLambda).invokeSuspend(Unit)
        }
    }

    public override fun invokeSuspend(result: Any?): Any? {
        // Only label 3 has a body here; every other label throws IllegalStateException.
        when (label) {
            3 -> {
                // receiver comes from the constructor and not from invoke's value, because create
                // copies it for label 3; a null receiver makes this cast throw.
                val receiver = this.receiver as ReadiumReaderActivity
                val first = this.first as ReaderNavigationController
                val second = this.second as ReaderLocation
                // The jump is reported before navigation starts, so the report is made even if
                // goToLocator throws.
                receiver.reportJump("link_back_jump")
                first.goToLocator(second, true)
                // Logs the target href only after goToLocator has returned.
                Logger2.debug(
                    "ReadiumReaderActivity",
                    "[READER] \u8fd4\u56de\u539f\u4f4d(\u5f80\u8fd4) href=" + second.href
                )
                // Returning Unit finishes the coroutine with no value.
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
