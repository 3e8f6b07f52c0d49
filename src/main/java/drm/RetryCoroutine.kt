/*
 * Runs one of several small suspend bodies, each taking a single Long. Most bodies wait that many
 * milliseconds through CoroutineDelays.startDelay. Variants 5, 6 and 8 instead use the Long as an
 * identifier for a request through SdkInitializer.requireSdk() and return part or all of the
 * reply. invoke is the entry point: it casts its arguments, asks create for a fresh instance
 * holding the Long in timeMillis, and drives that instance's invokeSuspend. Each fresh instance is
 * a two-state machine in label: state 0 starts the body and may suspend, and state 1 resumes with
 * the awaited result in input. The instance invoke is called on acts as a template, and its own
 * label and timeMillis are left untouched.
 */
package drm

import app.coroutines.jvm.SuspendLambda as i_2
import entity.store.serializers.Book
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function2
import v9.Logger2
import app.tts4.SdkInitializer
import app.coroutines.CoroutineDelays
import app.result.Results
import com.pelnetec.talnenia.entity.store.OrderPaymentStatusEntity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

// One class carries several suspend lambda bodies; `variant` selects which body runs.
class RetryCoroutine(
    arity: Int,
    val variant: Int,
    completion: Continuation<*>?,
) : i_2(arity, completion), Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine. It is 0 before the first invokeSuspend and set to 1 just
     * before the body may suspend; any other value makes invokeSuspend throw
     * IllegalStateException.
     */
    var label = 0
    /**
     * Holds the single Long argument. Delay variants wait this many milliseconds, variants 5 and 8
     * pass it as an id to the repository call, and variant 6 turns it into the string key for
     * getPaymentStatus.
     */
    var timeMillis = 0L

    /**
     * Builds the instance that actually runs, copying this variant and arity 2 and storing oData
     * as a Long. For example, create(1500, c) on variant 3 yields a variant-3 instance with
     * timeMillis 1500, label 0 and completion c. A non-Number oData throws ClassCastException.
     */
    override fun create(oData: Any?, continuation: Continuation<*>?): Continuation<*> {
        when (variant) {
            0 -> {
                val v = RetryCoroutine(2, 0, continuation)
                // Number.toLong drops any fraction, so 2.9 becomes 2.
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            1 -> {
                val v = RetryCoroutine(2, 1, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            2 -> {
                val v = RetryCoroutine(2, 2, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            3 -> {
                val v = RetryCoroutine(2, 3, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            4 -> {
                val v = RetryCoroutine(2, 4, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            5 -> {
                val v = RetryCoroutine(2, 5, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            6 -> {
                val v = RetryCoroutine(2, 6, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            7 -> {
                val v = RetryCoroutine(2, 7, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            8 -> {
                val v = RetryCoroutine(2, 8, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            9 -> {
                val v = RetryCoroutine(2, 9, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            else -> {
                // Any variant outside 0..9 becomes 11, which invokeSuspend also routes to its
                // else branch.
                val v = RetryCoroutine(2, 11, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
        }
    }

    /**
     * Function2 entry: p1 is the Long argument and p2 the caller's continuation, which becomes the
     * new instance's completion. Every branch is the same call, so the variant only matters inside
     * create and invokeSuspend. The result is either COROUTINE_SUSPENDED or the body's value
     * returned directly.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A non-Number p1 or a non-Continuation p2 fails here with ClassCastException, before any
        // instance is created.
        val p1L = (p1 as Number).toLong()
        val p2C = p2 as Continuation<*>
        when (variant) {
            // Starting with Unit on a fresh instance at label 0 runs the body from its beginning,
            // so the template can be invoked repeatedly without sharing label state.
            0 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            1 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            2 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            3 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            4 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            5 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            6 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            7 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            8 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            9 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            else -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
        }
    }

    /**
     * Dispatches on variant first, then on label. Each branch reloads timeMillis into a local on
     * entry, because the field is the only place the value survives between the first call and a
     * resumption.
     */
    override fun invokeSuspend(input: Any?): Any? {
        when (variant) {
            0 -> {
                val delayTime = timeMillis
                // startDelay and the request blocks return this marker when they suspend; the
                // identity comparison tells suspension apart from an immediate result.
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        // On the first call input is Unit, but it still goes through
                        // Results.throwOnFailure just as a resumed value does.
                        Results.throwOnFailure(input)
                        // Writes the value back so the field still holds it across the suspension,
                        // even though it already equals delayTime.
                        timeMillis = delayTime
                        // Set before startDelay so that resuming this instance enters the label 1
                        // branch instead of starting the wait again.
                        label = 1
                        // With timeMillis 250, a suspending startDelay makes this call return
                        // COROUTINE_SUSPENDED, and the later resume under label 1 returns Unit. If
                        // startDelay does not suspend, control falls through to return Unit on
                        // this same call.
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        // Resumption after the wait: input is checked and the body ends with Unit.
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return kotlin.Unit
            }
            // Same wait-then-Unit body as variant 0.
            1 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        timeMillis = delayTime
                        label = 1
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return kotlin.Unit
            }
            // Identical to variant 0: wait timeMillis milliseconds, then return Unit.
            2 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        timeMillis = delayTime
                        label = 1
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return kotlin.Unit
            }
            // Also a plain wait of timeMillis milliseconds ending in Unit.
            3 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        timeMillis = delayTime
                        label = 1
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return kotlin.Unit
            }
            // Wait-only body, the same as variant 0.
            4 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        timeMillis = delayTime
                        label = 1
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return kotlin.Unit
            }
            // Looks up book detail for the id held in timeMillis and returns only its purchased
            // field.
            5 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        // requireSdk is called on each run before label moves to 1, so if it
                        // throws, the instance stays at label 0.
                        val repo = SdkInitializer.requireSdk().api
                        timeMillis = delayTime
                        label = 1
                        // The request runs in a suspend block whose completion is this instance. A
                        // reply that suspends therefore comes back later as input under label 1.
                        val obj = suspend { repo.getBookDetailInfo(delayTime) }.startCoroutineUninterceptedOrReturn(this)
                        if (obj === csVar) return csVar
                        // Same projection as the resume branch, so both paths return the purchase
                        // status, or null when no detail came back.
                        return (obj as ProductDetailEntity?)?.purchased
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                        // A null input gives null, and a non-null value of any other type throws
                        // ClassCastException.
                        return (input as ProductDetailEntity?)?.purchased
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Fetches payment status for a string key built from timeMillis; for example, 42
            // becomes "42".
            6 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        val api = SdkInitializer.requireSdk().api
                        // Long.toString yields plain decimal digits with a leading minus for
                        // negatives, so -7 becomes "-7".
                        val key = delayTime.toString()
                        timeMillis = delayTime
                        label = 1
                        val obj = suspend { api.getPaymentStatus(key) }.startCoroutineUninterceptedOrReturn(this)
                        if (obj === csVar) return csVar
                        // A null reply yields null rather than a status.
                        return (obj as OrderPaymentStatusEntity?)?.status
                    }
                    // Resumed path: the reply arrives as input and gets the same null-safe
                    // projection as the immediate path.
                    1 -> {
                        Results.throwOnFailure(input)
                        return (input as OrderPaymentStatusEntity?)?.status
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Wait-only body like variant 0.
            7 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        timeMillis = delayTime
                        label = 1
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return kotlin.Unit
            }
            // Loads product detail through productRepository rather than api, and hands the reply
            // back unchanged with no cast or projection.
            8 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        val repo = SdkInitializer.requireSdk().productRepository
                        timeMillis = delayTime
                        label = 1
                        val obj = suspend { repo.loadProductDetail(delayTime) }.startCoroutineUninterceptedOrReturn(this)
                        if (obj === csVar) return csVar
                        // The immediate reply is returned as is, including null.
                        return obj
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                        // The resumed reply is likewise returned as is.
                        return input
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Another wait-only body like variant 0.
            9 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        timeMillis = delayTime
                        label = 1
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return kotlin.Unit
            }
            else -> {
                // Catch-all for variant 11 and any other value. It waits like the wait-only bodies
                // but logs the delay first.
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        // Logged only under label 0, so a resumption after the wait does not log
                        // again.
                        Logger2.log("[HomeStore] CFT 切换竞态命中，延时 ${delayTime}ms 后重试首屏同步")
                        timeMillis = delayTime
                        label = 1
                        if (CoroutineDelays.startDelay(delayTime, this) === csVar) return csVar
                    }
                    1 -> {
                        Results.throwOnFailure(input)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached either when startDelay returns without suspending or after resumption
                // under label 1.
                return kotlin.Unit
            }
        }
    }
}
