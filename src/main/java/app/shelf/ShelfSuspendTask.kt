/*
 * Runs one suspending lookup for bookId, picked by kind, against the SDK returned by
 * SdkInitializer.requireSdk(). Kinds 0, 1 and 3 give a Boolean. Kind 2 passes the book's timestamp
 * to TrackedFragment.trackOrDefault. Other kinds fetch the book through bookService, giving null
 * on failure.
 */
package app.shelf

import app.tts4.TrackedFragment
import app.tts4.SdkInitializer
import app.ui.StateMachineLambda
import com.pelnetec.talnenia.drm.DrmLoadSuspendTask
import kotlinx.coroutines.CoroutineScope

class ShelfSuspendTask(
    private val kind: Int,
    private val bookId: String,
) {
    suspend fun run(scope: CoroutineScope): Any? {
        return when (kind) {
            // Files named "v2-..." need no DRM loading; any failure counts as false.
            0, 1, 3 -> runCatching {
                val task = SdkInitializer.requireSdk().store.getDownloadTask(bookId)
                val isV2EpubVersion = task?.fileName?.startsWith("v2-") == true
                val loadDrm = DrmLoadSuspendTask(bookId, 0, null)
                if (isV2EpubVersion) true else loadDrm.invoke()
            }.getOrDefault(false)
            2 -> {
                // A failed lookup gives a null book, so a null timestamp is passed on.
                val book = runCatching { SdkInitializer.requireSdk().bookRepository.getBook(bookId) }.getOrNull()
                TrackedFragment.trackOrDefault(book?.timestamp, StateMachineLambda(scope, bookId, null, 8))
            }
            else -> runCatching { SdkInitializer.requireSdk().bookService.fetchBook(bookId) }.getOrNull()
        }
    }
}
