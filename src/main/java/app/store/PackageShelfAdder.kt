package app.store

import android.os.SystemClock
import v9.Logger2
import entity.shelf.ShelfEntry
import entity.store.serializers.Book
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PackageShelfAdder(
    val repository: ShelfDao,
    private val runtime: ShelfRegistry,
) {
    private var cachedId: Long? = null

    suspend fun addToShelf(book: Book, scope: ShelfAccountScope) {
        val kind = scope.accountKey
        // A null folder name ends the add without touching the repository.
        val key = scope.runningChecked { resolvePackageFolderName(book, kind) } ?: return
        val alreadyAdded =
                scope.runningChecked { ShelfLookupContinuation(0, this@PackageShelfAdder, key, kind).run() } as Number
        if (alreadyAdded.toInt() != 0) return
        scope.runningChecked { ShelfLookupContinuation(1, this@PackageShelfAdder, key, kind).run() }
    }

    suspend fun applyShelfMove(
        book: Book,
        resourceIds: List<String>,
        scope: ShelfAccountScope,
    ) {
        val account = scope.accountKey
        // With no folder name, the title is used instead, with slashes turned to dashes and
        // trailing dashes trimmed. For example, "A/B/" becomes "A-B".
        val packageKey = scope.runningChecked { resolvePackageFolderName(book, account) }
                ?: scope.runningChecked { book.title.replace("/", "-").trimEnd('-') }
        val appliedKeys =
                scope.runningChecked {
                    withContext(Dispatchers.IO) {
                        PackageResourceProvider.resolveExisting(runtime.diskOrDefault.fileStorageRoot, packageKey)
                    }
                }.toSet()
        // Every requested id must already exist on disk. Otherwise check throws
        // IllegalStateException listing the missing ids, and getBook is never reached.
        val missingKeys = resourceIds.filterNot { it in appliedKeys }
        check(missingKeys.isEmpty()) { "package shelf move not applied: productId=${book.id} resourceIds=$missingKeys" }
        scope.runningChecked { runtime.getBook(shelfId = null) }
    }

    /**
     * Child titles are used when there are any, otherwise the book's own title. Blank entries drop
     * and duplicates collapse in first order: [" a", "a", " "] gives ["a"].
     */
    fun Book.collectResourceIds(): List<String> {
        val raw =
                if (children.isNotEmpty()) {
                    children.map { it.title }
                } else {
                    listOf(title)
                }

        return raw
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
    }

    // Logs why a shelf step was cancelled: an account change (with its cause, if any) or a plain cancellation.
    fun logCancellation(actionName: String, kind: String, e: CancellationException, startElapsedMs: Long) {
        // Only the cause's class name is logged, never its message.
        val reason =
                if (e !is FlowCancellationException) {
                    "cancelled"
                } else if (e.cause != null) {
                    "account_changed failure=${e.cause?.let { it::class.java.simpleName }}"
                } else {
                    "account_changed"
                }
        action(actionName, startElapsedMs, kind, reason)
    }

    fun ensureEntriesApplied(
        book: Book,
        resourceIds: List<String>,
        entries: List<ShelfEntry>,
        operation: String,
        predicate: (Any?) -> Boolean,
    ) {
        // An entry whose status fails the predicate counts as not applied. A duplicated requested
        // id is reported once per occurrence.
        val matchedIds = entries.filter { predicate(it.status) }.map { it.resourceId }.toSet()
        val missingKeys = resourceIds.filter { it !in matchedIds }
        check(missingKeys.isEmpty()) { "package shelf $operation not applied: productId=${book.id} resourceIds=$missingKeys" }
    }

    companion object {
        private const val TAG = "PackageShelfAdder"

        private fun action(action: String, startElapsedMs: Long, kind: String, step: String) {
            // elapsedRealtime is monotonic, so startElapsedMs must come from the same clock.
            val elapsedMs = SystemClock.elapsedRealtime() - startElapsedMs
            Logger2.log(tag = TAG, message = "[package.shelf] action=$action kind=$kind step=$step elapsedMs=$elapsedMs")
        }
    }
}
