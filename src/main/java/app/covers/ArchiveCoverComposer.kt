package app.covers

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.compat.AndroidUtils
import app.image2.ImageUtils
import app.tts4.ErrorReporter2
import app.util9.CoverUtils
import app.util9.LayoutStyleBuilder
import com.bumptech.glide.load.model.GlideUrl
import java.io.File
import java.util.concurrent.Executors

/**
 * Composes a shelf folder's grid cover (up to four book covers, 2x2) into a file, off the main
 * thread, one folder at a time.
 */
object ArchiveCoverComposer {
    private val worker = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Cover size: the shelf's 90:126 book cover ratio at the width covers are drawn at. */
    private const val COVER_WIDTH = 300
    private const val COVER_HEIGHT = COVER_WIDTH * 126 / 90

    /**
     * Draws [covers] into [coverFile] (inside [coverDir]), then calls [onDone] on the main thread
     * with whether the file was written. A failure is reported and gives false.
     */
    fun compose(context: Context, covers: List<GlideUrl?>, coverDir: String, coverFile: File, onDone: (Boolean) -> Unit) {
        worker.execute {
            val written = try {
                File(coverDir).mkdirs()
                val style = LayoutStyleBuilder(COVER_WIDTH, COVER_HEIGHT)
                style.roundSize = AndroidUtils.dpToPixelsFloat(2f)
                style.paddingSize = AndroidUtils.dpToPixels(5)
                style.itemMargin = AndroidUtils.dpToPixels(3)
                val bitmap = CoverUtils.createGridCover(covers, style)
                ImageUtils.saveBitmap(coverFile.absolutePath, bitmap)
                bitmap != null && coverFile.exists()
            } catch (e: Exception) {
                ErrorReporter2.reportError(e)
                false
            }
            mainHandler.post { onDone(written) }
        }
    }
}
