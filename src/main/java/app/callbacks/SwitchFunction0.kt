package app.callbacks

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.core.content.FileProvider
import app.core3.BookStoreHelper
import com.pelnetec.talnenia.drm.FileUseTracker
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import app.drm.migration.BookMigrator
import app.drm.migration.DrmV1MigrationBook
import migration.MigrationTask
import app.quote2.QuoteStyleSelection

// Each kind selects one of the bundled callbacks; first and second are its captured values.
class SwitchFunction0(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Function0<Any?> {

    /**
     * The kind picks the branch and the casts of first and second, so a mismatched pair fails with
     * ClassCastException only when invoked.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val scope = first as CoroutineScope
                val block = second as suspend () -> Unit
                // UNDISPATCHED runs block on the calling thread until its first suspension, then
                // returns Unit without waiting for it.
                scope.launch(start = CoroutineStart.UNDISPATCHED) { block() }
                Unit
            }
            5 -> {
                val migrator = first as BookMigrator
                val book = second as DrmV1MigrationBook
                val scheduled = Ref.BooleanRef()
                val tracker = migrator.dependencies.fileUseTracker as FileUseTracker
                val bookId = book.fileId
                val task = MigrationTask(migrator, book, scheduled, 0)
                // The task runs under the tracker's lock, and only while the book's use count is
                // missing or at most zero.
                synchronized(tracker.lock) {
                    val count = tracker.counts.get(bookId) as Int?
                    if ((count ?: 0) <= 0) {
                        task.invoke()
                    }
                }
                // BooleanRef starts false, so this is false unless the task set it.
                scheduled.element
            }
            7 -> {
                val helper = first as BookStoreHelper
                val book = second as DrmV1MigrationBook
                // True only when the helper is enabled, the book is eligible and its id is not
                // blocked.
                if (helper.cancelStatus != null || !helper.isBookAvailable(book) || BookStoreHelper.hasDownloadTask(book.fileId)) false else true
            }
            8 -> {
                val editor = first as QuoteImageEditorActivity
                val style = second as QuoteStyleSelection
                val renderer = editor.renderer
                // Renders at a fixed width of 1080 pixels, with the bitmap height taken from the
                // layout.
                val layout = renderer.layout(QuoteImageEditorActivity.buildQuoteContent(editor, style), 1080)
                val bitmap = Bitmap.createBitmap(1080, layout.bounds.height, Bitmap.Config.ARGB_8888)
                renderer.draw(layout, Canvas(bitmap))
                val uri: Uri
                // The bitmap is recycled in finally whether export succeeds or throws, so only the
                // Uri of the exported file outlives this block.
                try {
                    val exporter = editor.exporter
                    val file = exporter.export(bitmap)
                    val context: Context = exporter.activity as QuoteImageEditorActivity
                    // FileProvider resolves the authority against the manifest, so this suffix
                    // must match the declared provider.
                    uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                } finally {
                    bitmap.recycle()
                }
                uri
            }
            else -> throw IllegalArgumentException("SwitchFunction0 kind $kind")
        }
    }

    /**
     * Builds kind 0, the undispatched launch of block in scope.
     */
    constructor(scope: CoroutineScope, block: suspend () -> Unit) : this(0, scope, block)
}
