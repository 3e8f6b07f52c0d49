/*
 * Runs one of two suspend jobs for the trial feature, chosen by className: 0 adds the book to the
 * shelf, and any other value looks up its author names. SDK and store calls run in the launching
 * context. Each result is handed to the UI by switching to Dispatchers.Main with a coroutine
 * object that takes the owner.
 */
package app.trial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2
import app.dispatch.PurchaseLoadCoroutine
import app.shelf.entity.ReaderSettings
import app.tts4.SdkInitializer
import app.reader.file.ReaderCoroutine
import app.alipay.ReaderUtilsKt

class TrialShelfAddCoroutine(
    val owner: BookReadTrialFeature,
    val className: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (className) {
            0 -> addShelf()
            else -> fetchAuthor()
        }
    }

    private suspend fun addShelf() {
        val instance = owner
        val bookId = instance.bookId
        try {
            val client = SdkInitializer.requireSdk().shelfClient
            // The shelf client executes a PurchaseLoadCoroutine for this book, and the result may
            // be null.
            val resource: ReaderSettings? = client.execute(PurchaseLoadCoroutine(client, bookId, null, 25))
            Logger2.i("BookReadTrialFeature", "[TRIAL] addShelfResource 返回 rid=" + bookId + " status=" + resource?.status + " ownership=" + resource?.ownership)

            // Only status 1 sends onShelfResourceAdded, but a null resource or any other status
            // still reaches ShelfUpdateCoroutine in mode 0 below.
            if (resource != null && resource.status == 1) {
                // Failures of the follow-up notification are ignored.
                runCatching {
                    SdkInitializer.sdkApi().onShelfResourceAdded(bookId)
                }
            }
            withContext(
                Dispatchers.Main,
                ShelfUpdateCoroutine(resource, instance, 0),
            )
        } catch (e: Exception) {
            // Any exception here, including one from requireSdk, is logged and then routed to
            // ShelfNetworkErrorCoroutine in mode 0 instead of ShelfUpdateCoroutine.
            Logger2.e(
                "BookReadTrialFeature",
                "[TRIAL] 加入书架失败: " + e.message,
            )
            withContext(
                Dispatchers.Main,
                ShelfNetworkErrorCoroutine(instance, 0),
            )
        }
    }

    private suspend fun fetchAuthor() {
        val instance = owner
        val bookId = instance.bookId
        // A failing lookup gives null names, the same as a missing book or a missing author list.
        val names = runCatching {
            SdkInitializer.requireSdk().bookStore.getBook(bookId)?.authors?.map { it.name }
        }.getOrNull()
        val authorText = ReaderUtilsKt.joinAuthorNames(null, names)
        // An empty joined text means there is nothing to show, so the job returns without
        // switching to the main thread.
        if (authorText.isEmpty()) {
            Logger2.w("BookReadTrialFeature", "[TRIAL] author fallback empty, resourceId=" + bookId + " names=" + names)
            return
        }
        withContext(
            Dispatchers.Main,
            ReaderCoroutine(instance, authorText, 9),
        )
    }
}
