package migrationutil

import app.drm.migration.DrmV1MigrationState
import app.drm.migration.MigrationResult
import validation.MigrationStateValidator

/**
 * Typed reads from a decoded migration-state map. A missing key reads as zero; a present value of
 * the wrong type throws, so the whole stored state is rejected.
 */
object MapValues {

    fun readLong(key: String, map: Map<*, *>): Long {
        if (!map.containsKey(key)) return 0L
        return map[key] as? Long ?: throw IllegalStateException("$key is not a long")
    }

    fun readInt(key: String, map: Map<*, *>): Int {
        val value = readLong(key, map)
        check(value in Int.MIN_VALUE..Int.MAX_VALUE) { "$key is out of int range" }
        return value.toInt()
    }

    /** A null value means no outcome; a string must be one of MigrationResult's wire strings. */
    fun readReason(value: Any?): MigrationResult? {
        if (value == null) return null
        val wire = value as? String ?: throw IllegalStateException("outcome is not a string")
        return MigrationResult.values().firstOrNull { it.wire == wire }
            ?: throw IllegalStateException("unknown outcome $wire")
    }

    fun isValid(state: DrmV1MigrationState): Boolean = MigrationStateValidator.isValid(state)
}
