/*
 * Runs a two-argument suspend lambda over one Publication, with the variant choosing the work.
 * Variant 0 loads the publication's locators through DownloadListener.loadLocators and groups them
 * by href into a LinkedHashMap. Variant 1 returns the result of DownloadListener.load unchanged.
 * Each invoke builds a fresh instance through create and starts it, so every call gets its own
 * label. invokeSuspend is the state machine that resumes with the loaded value.
 */
package app.pipeline

import direction.Locator
import direction.Publication
import download.DownloadListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import direction.Href
import app.result.Results

class AccountGroupingLambda(
    val source: Publication,
    completion: Continuation<Any?>?,
    val variant: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point: 0 before the first run and 1 once the load call has been issued; any other
     * value throws.
     */
    var label = 0

    /**
     * Ignores value and copies source; variant 0 stays 0 and every other variant becomes 1.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Any?> {
        @Suppress("UNCHECKED_CAST")
        return when (variant) {
            0 -> AccountGroupingLambda(source, completion as Continuation<Any?>, 0)
            else -> AccountGroupingLambda(source, completion as Continuation<Any?>, 1)
        }
    }

    /**
     * p2 must be the caller's continuation; p1 only reaches create, where it is unused.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        return when (variant) {
            0 -> (create(p1, p2 as Continuation<Any?>) as AccountGroupingLambda).invokeSuspend(Unit)
            else -> (create(p1, p2 as Continuation<Any?>) as AccountGroupingLambda).invokeSuspend(Unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        return when (variant) {
            0 -> {
                val COROUTINE_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED
                var value = result
                when (label) {
                    0 -> {
                        Results.throwOnFailure(value)
                        // Set before the call so that a suspended load resumes into branch 1 with
                        // its result.
                        label = 1
                        val fetchTableOfContents = DownloadListener.loadLocators(source, this)
                        // If the load suspends, the marker is passed up to the caller; resumption
                        // re-enters with label 1, checks for failure and then falls through to the
                        // grouping.
                        if (fetchTableOfContents === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        value = fetchTableOfContents
                    }
                    1 -> {
                        Results.throwOnFailure(value)
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // Groups the loaded locators by their href, keeping their order.
                val spine = value as Iterable<Any?>
                val listOf = LinkedHashMap<Href, MutableList<Any?>>()
                val index = spine.iterator()
                while (index.hasNext()) {
                    val resource = index.next()
                    // Each element must be a Locator, or the cast throws ClassCastException.
                    val element = (resource as Locator).href
                    val value1 = listOf[element]
                    // Example: locators with hrefs A, B, A give {A: [first, third], B: [second]},
                    // with keys in order of first appearance.
                    val value2: MutableList<Any?> = if (value1 == null) {
                        val value3 = ArrayList<Any?>()
                        listOf[element] = value3
                        value3
                    } else {
                        value1
                    }
                    value2.add(resource)
                }
                listOf
            }
            else -> {
                val COROUTINE_SUSPENDED1 = CoroutineSingletons.COROUTINE_SUSPENDED
                var value4 = result
                when (label) {
                    0 -> {
                        Results.throwOnFailure(value4)
                        label = 1
                        value4 = DownloadListener.load(source, this)
                        if (value4 === COROUTINE_SUSPENDED1) return COROUTINE_SUSPENDED1
                    }
                    1 -> Results.throwOnFailure(value4)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Returns the loaded value as is, whether it came straight from the call or on
                // resumption.
                value4
            }
        }
    }
}
