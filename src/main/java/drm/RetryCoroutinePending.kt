/*
 * Runs a suspend step that takes a Long as a hand-built coroutine state machine. invoke unpacks
 * the Long and the continuation, create builds a RetryCoroutine holding that Long in timeMillis,
 * and invokeSuspend drives it. On label 0 the tag repository's database is made ready, and a query
 * keyed by the Long goes to QueryRunner.execute with this object as continuation. Label 1 is the
 * resume path that returns the query's result. Only variant 10 is handled; any other variant
 * throws IllegalArgumentException.
 */
package drm

import db.Database
import query.QueryRunner
import store.DatabaseTask
import store.LongKeyQuery
import app.tts4.SdkInitializer
import app.result.Results

/** Members of RetryCoroutine that nothing in the app calls (no RetryCoroutine is built with variant 10: callers build
 * only 5, 6 and 8); moved out unchanged: they need SdkRuntime.tagRepository, db.Database, query.QueryRunner and
 * store.LongKeyQuery/DatabaseTask, which exist nowhere. */
private class RetryCoroutinePending(val variant: Int, var label: Int, var timeMillis: Long) {
    /**
     * oData must be a Number. A null or any other type throws ClassCastException before a
     * coroutine is returned.
     */
    fun create(oData: Any?, continuation: kotlin.coroutines.Continuation<*>?): kotlin.coroutines.Continuation<*> {
        when (variant) {
            10 -> {
                val v = RetryCoroutine(2, 10, continuation)
                v.timeMillis = (oData as Number).toLong()
                return v
            }
            else -> throw IllegalArgumentException("variant $variant")
        }
    }

    fun invoke(p1: Any?, p2: Any?): Any? {
        val p1L = (p1 as Number).toLong()
        val p2C = p2 as kotlin.coroutines.Continuation<*>
        when (variant) {
            // The new coroutine gets Unit as its first input, since a freshly started coroutine
            // has no resumed value.
            10 -> return (create(p1L, p2C) as RetryCoroutine).invokeSuspend(kotlin.Unit)
            else -> throw IllegalArgumentException("variant $variant")
        }
    }

    fun invokeSuspend(input: Any?): Any? {
        when (variant) {
            10 -> {
                val delayTime = timeMillis
                val csVar = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        Results.throwOnFailure(input)
                        val tag = SdkInitializer.requireSdk().tagRepository
                        // timeMillis is stored back so the key survives if the coroutine suspends.
                        timeMillis = delayTime
                        // label moves to 1 before the query runs. When QueryRunner suspends and
                        // later resumes this continuation, invokeSuspend then takes the resume
                        // branch instead of starting the query again.
                        label = 1
                        (tag.database as Database).ensureReady()
                        val queries = tag.queries as android.support.v4.media.session.r
                        val database = queries.b as Database
                        val obj = QueryRunner.execute(
                            database,
                            LongKeyQuery(3, delayTime, queries, null),
                            DatabaseTask(database, null, 27),
                            this,
                        )
                        // COROUTINE_SUSPENDED tells the caller that the result arrives later
                        // through resume, so it is passed up unchanged.
                        if (obj === csVar) return csVar
                        // Same as the resume branch: the query result is returned as is.
                        return obj
                    }
                    // Reached on resume: throwOnFailure rethrows a failed query result, and
                    // otherwise the resumed value is the result.
                    1 -> {
                        Results.throwOnFailure(input)
                        return input
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> throw IllegalArgumentException("variant $variant")
        }
    }
}
