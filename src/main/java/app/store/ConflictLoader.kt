/*
 * Runs a SyncCoroutine built from items and kind on the IO dispatcher, suspending the caller until
 * its result comes back.
 */
package app.store

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConflictLoader(
    private val kind: Int,
    private val owner: PackageShelfAdder,
    private val items: List<StoreItem>,
) {
    suspend fun load(): Any? = withContext(Dispatchers.IO, SyncCoroutine(items, null, kind))
}
