package app.callbacks2

import drmcore.DrmSupport
import app.drm.migration.DrmV1MigrationState
import app.drm.migration.MigrationPreferences
import validation.MigrationStateValidator

/**
 * Adapts one two-argument function reference, chosen by kind, to a plain (Any?, Any?) call. Each
 * kind casts the receiver and both arguments to fixed types, so a caller that passes any other
 * type gets a ClassCastException. Any kind not listed below throws IllegalArgumentException.
 */
class FunctionReferenceAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            1 -> {
                val userId = p1 as String
                val state = p2 as DrmV1MigrationState
                val store = receiver as MigrationPreferences
                val prefs = store.userPreferences(userId).edit()
                // The state is validated before anything is written. An invalid state throws and
                // leaves the stored value unchanged.
                require(MigrationStateValidator.isValid(state)) { "\u8fc1\u79fb\u72b6\u6001\u65e0\u6548" }
                val booksJson = state.books.mapValues { (_, value) ->
                    mapOf(
                        "attempts" to value.attempts,
                        "failures" to value.failures,
                        "nextRetryAt" to value.nextRetryAt,
                        "lastOutcome" to value.lastOutcome?.wire
                    )
                }
                val json = mapOf(
                    "pausedUntil" to state.pausedUntil,
                    "backoffStep" to state.backoffStep,
                    "migratedTotal" to state.migratedTotal,
                    "lastInventoryAt" to state.lastInventoryAt,
                    "pauseReason" to state.pauseReason?.wire,
                    "books" to booksJson
                )
                val stateJson = DrmSupport.canonicalJson(json).decodeToString()
                // commit() writes synchronously and reports success. A false result is turned into
                // an IllegalStateException, so the caller never sees a silent failure.
                val result = prefs.putString("state", stateJson).commit()
                check(result) { "\u8fc1\u79fb\u72b6\u6001\u6301\u4e45\u5316\u5931\u8d25" }
                Unit
            }
            // The other kinds' branches are in FunctionReferenceAdapterPending.kt.
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
