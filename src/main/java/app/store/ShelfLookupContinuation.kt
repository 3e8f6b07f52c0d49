package app.store

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Variant 0 returns the number of stored uploads for the key; other variants store a new one.
class ShelfLookupContinuation(
    private val variant: Int,
    private val adder: PackageShelfAdder,
    private val key: String,
    private val kind: String,
) {
    /**
     * Variant 0 yields the count, which the caller casts to Number. Every other variant inserts,
     * then yields Unit.
     */
    suspend fun run(): Any? = when (variant) {
        0 -> withContext(Dispatchers.IO) { adder.repository.countByPackageKey(key, kind) }
        else -> {
            withContext(Dispatchers.IO) { adder.repository.insertIgnoreConflict(PackageUploadEntity(packageKey = key, sourceKind = kind)) }
            Unit
        }
    }
}
