/*
 * Binds a receiver to a function reference and, per caseIndex, either loads a saved DRM migration
 * state for a key or asks a FileUseTracker whether a given string is in use. Case 1 reads a
 * "state" string from the preferences the store returns for the key, decodes it into a
 * DrmV1MigrationState, and clears the stored entry when it cannot be used. Any other caseIndex,
 * including 0, throws IllegalArgumentException.
 */
package app.callbacks2

import app.drm.migration.BookMigrationState
import app.drm.migration.DrmV1MigrationState
import app.drm.migration.MigrationPreferences
import binary.BinaryMapDecoder
import com.pelnetec.talnenia.drm.FileUseTracker
import migrationutil.MapValues

/**
 * 按 caseIndex 分发到各个绑定了接收者的函数引用。
 */
public final class ReceiverDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (this.caseIndex) {
            1 -> {
                val key = p1 as String
                val store = this.receiver as MigrationPreferences
                val preferences = store.userPreferences(key)
                val string = preferences.getString("state", null)
                var state: DrmV1MigrationState? = null
                if (string != null) {
                    // 解析失败或校验不通过时视为没有已保存的状态
                    state = runCatching {
                        // Any exception in this block, from the decoder, a failed cast, require or
                        // the explicit throws, becomes null through getOrNull.
                        val map = BinaryMapDecoder.decode(4194304, string.encodeToByteArray())
                        // A missing books key gives an empty map, but a books value that is not a
                        // map fails the whole state.
                        val bookMap: Map<*, *> = if (map.containsKey("books")) {
                            map["books"] as? Map<*, *>
                                ?: throw IllegalStateException("\u8fc1\u79fb\u4e66\u7c4d\u72b6\u6001\u65e0\u6548")
                        } else {
                            emptyMap<Any?, Any?>()
                        }
                        // Each entry must map a String key to a nested map, so one bad entry
                        // discards every book along with the rest of the state.
                        val books = bookMap.entries.associate { (bookKey, value) ->
                            require(bookKey is String && value is Map<*, *>)
                            bookKey to BookMigrationState(
                                MapValues.readInt("attempts", value),
                                MapValues.readInt("failures", value),
                                MapValues.readLong("nextRetryAt", value),
                                MapValues.readReason(value["lastOutcome"]),
                            )
                        }
                        val pausedUntil = MapValues.readLong("pausedUntil", map)
                        val backoffStep = MapValues.readInt("backoffStep", map)
                        val inventoryValue = map["lastInventoryAt"]
                        val lastInventoryAt: Long? = if (inventoryValue != null) {
                            // The value must already be a Long; a number of another boxed type
                            // fails the cast and with it the whole state.
                            inventoryValue as? Long
                                ?: throw IllegalStateException("\u8fc1\u79fb\u5e93\u5b58\u65f6\u95f4\u65e0\u6548")
                        } else {
                            null
                        }
                        val migratedTotal = MapValues.readLong("migratedTotal", map)
                        val pauseReason = MapValues.readReason(map["pauseReason"])
                        val migrationState = DrmV1MigrationState(
                            books,
                            pausedUntil,
                            backoffStep,
                            lastInventoryAt,
                            migratedTotal,
                            pauseReason,
                        )
                        // A state that decodes but fails MapValues.isValid is treated like a parse
                        // failure.
                        if (!MapValues.isValid(migrationState)) null else migrationState
                    }.getOrNull()
                }
                // Only a stored but unusable string triggers the removal, so an absent entry is
                // never written; if commit returns false, the method throws instead of returning a
                // default.
                if (string != null && state == null && !preferences.edit().remove("state").commit()) {
                    throw IllegalStateException("\u8fc1\u79fb\u574f\u72b6\u6001\u6e05\u7406\u5931\u8d25")
                }
                // Both an absent entry and a discarded one yield a fresh DrmV1MigrationState().
                return state ?: DrmV1MigrationState()
            }
            2 -> {
                return (this.receiver as FileUseTracker).isInUse(p1 as String)
            }
            // The other kinds' branches are in ReceiverDispatcherPending.kt.
            else -> throw IllegalArgumentException("kind $caseIndex")
        }
    }
}
