package app.store

import android.os.SystemClock
import v9.Logger2
import entity.shelf.ShelfEntry
import entity.store.serializers.Book
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Members of PackageShelfAdder that nothing in the app calls (only their own continuation
 * classes CheckoutContinuation/LoadItemsContinuation do); moved out unchanged: they need
 * ShelfDao, ShelfAccountScope, runningChecked, resolvePackageFolderName,
 * PackageResourceProvider, ShelfRegistry.diskOrDefault/getBook and entity.shelf.ShelfEntry,
 * which exist nowhere.
 */
// Old header: class PackageShelfAdder(val repository: ShelfDao, private val runtime: ShelfRegistry)
private class PackageShelfAdderPending {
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
}
