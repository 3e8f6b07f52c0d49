/*
 * Holds the conditions a piece of work needs before it runs, as an immutable value compared by
 * content. equals and hashCode both cover all eight properties, so two instances built from equal
 * arguments compare equal and hash alike. This lets them act as map or set keys, or be compared to
 * detect a change.
 */
package app.work.model

import androidx.work.NetworkType

/**
 * Encapsulates the conditions that must be met for work to run.
 */
class Constraints(
    val requiredNetworkType: NetworkType,
    val requiresBatteryNotLow: Boolean,
    val requiresCharging: Boolean,
    val requiresDeviceIdle: Boolean,
    val requiresStorageNotLow: Boolean,
    val contentUpdateDelayMillis: Long,
    val maxContentDelayMillis: Long,
    val contentUriTriggers: Set<ContentUriTrigger>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is-check means an instance of any subclass
        // never equals a plain Constraints.
        if (other == null || javaClass != other.javaClass) return false
        other as Constraints
        if (requiresBatteryNotLow != other.requiresBatteryNotLow) return false
        if (requiresCharging != other.requiresCharging) return false
        if (requiresDeviceIdle != other.requiresDeviceIdle) return false
        if (requiresStorageNotLow != other.requiresStorageNotLow) return false
        if (contentUpdateDelayMillis != other.contentUpdateDelayMillis) return false
        if (maxContentDelayMillis != other.maxContentDelayMillis) return false
        if (requiredNetworkType != other.requiredNetworkType) return false
        return contentUriTriggers == other.contentUriTriggers
    }

    override fun hashCode(): Int {
        var result = requiredNetworkType.hashCode()
        result = 31 * result + if (requiresBatteryNotLow) 1 else 0
        result = 31 * result + if (requiresCharging) 1 else 0
        result = 31 * result + if (requiresDeviceIdle) 1 else 0
        result = 31 * result + if (requiresStorageNotLow) 1 else 0
        // XORs the high 32 bits onto the low ones before truncating, so both halves affect the
        // hash. For example, the -1 used by NONE becomes 0xFFFFFFFF00000000 and then truncates to
        // 0.
        result = 31 * result + (contentUpdateDelayMillis xor (contentUpdateDelayMillis ushr 32)).toInt()
        result = 31 * result + (maxContentDelayMillis xor (maxContentDelayMillis ushr 32)).toInt()
        result = 31 * result + contentUriTriggers.hashCode()
        return result
    }

    companion object {
        /** Default `Constraints` */
        @JvmField
        val NONE = Constraints(
            NetworkType.NOT_REQUIRED, false, false,
            false, false, -1, -1, emptySet()
        )
    }
}
