package app.store

import android.os.SystemClock
import v9.Logger2
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import java.util.concurrent.CancellationException

/**
 * The detail screen's shelf state: the product it shows now and, in [store], the shelf requests
 * still running per product (their target state and the callback that redraws the button).
 */
class PackageShelfAdder(
    val host: BookDetailActivityRef,
    val store: ShelfRegistry,
) {
    var currentProductId: Long? = null

    /**
     * The package's books' resource ids when it has any, otherwise the book's own. Blank entries
     * drop and duplicates collapse in first order: [" a", "a", " "] gives ["a"].
     */
    fun Book.collectResourceIds(): List<String> {
        val raw =
                if (subProductList.isNotEmpty()) {
                    subProductList.map { it.resourceId }
                } else {
                    listOf(resourceId)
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

    companion object {
        private const val TAG = "PackageShelfAdder"

        private fun action(action: String, startElapsedMs: Long, kind: String, step: String) {
            // elapsedRealtime is monotonic, so startElapsedMs must come from the same clock.
            val elapsedMs = SystemClock.elapsedRealtime() - startElapsedMs
            Logger2.log(tag = TAG, message = "[package.shelf] action=$action kind=$kind step=$step elapsedMs=$elapsedMs")
        }
    }
}
