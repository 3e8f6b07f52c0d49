/*
 * Builds a grid cover bitmap from the given books on whatever thread invokes this task. It then
 * posts an IconDrawTask to the target ImageView, so drawing happens on that view's UI thread. If
 * building fails, the error is reported and the bitmap becomes null, so the draw task is still
 * posted.
 */
package app.shelf

import android.graphics.Bitmap
import android.widget.ImageView
import app.shelf.entity.BookRecord
import app.tts4.ErrorReporter2
import app.util9.CoverUtils
import app.util9.GridDrawable
import app.widget.ViewImageHolder

/**
 * 產生格狀封面，再把結果 post 到 [ImageView] 上繪製；產生失敗時以 null 繪製。
 */
class IconLoadTask(
    private val books: List<BookRecord>,
    private val bitmapSource: GridDrawable.GridCoverAdapter,
    private val imageHolder: ViewImageHolder,
    private val size: Int,
    private val coverKey: String,
    private val onLoaded: ((Bitmap?) -> Unit)?,
    private val cleanup: () -> Unit
) : () -> Unit {

    override fun invoke() {
        val bitmap = try {
            CoverUtils.createGridCover(books, bitmapSource)
        } catch (e: Exception) {
            ErrorReporter2.reportError(e)
            null
        }

        // cleanup is passed on to the draw task rather than called here.
        val onDone = cleanup
        (imageHolder.target as ImageView).post(
            IconDrawTask(imageHolder, size, coverKey, bitmap, onLoaded, onDone)
        )
    }
}
