package app.shelf

import android.graphics.Bitmap
import app.compat.createRequestWithReferer
import app.tts4.ErrorReporter2
import app.util9.CoverUtils
import app.util9.LayoutStyleBuilder
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Kind 1: builds a folder's grid cover from its books' covers (off the main thread), stores it in
 * [file] and shows it, unless the holder has started another cover load ([generation] no longer
 * current) in the meantime. A failed build shows the default folder cover.
 */
class ShelfCoverTask(
    private val holder: ShelfItemViewHolder,
    private val generation: Int,
    private val archiveId: String,
    private val books: List<*>,
    private val coverDir: String,
    private val file: File,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> generateFolderCover()
            else -> throw IllegalArgumentException("unknown ShelfCoverTask kind $kind")
        }
    }

    private fun isCurrent(): Boolean = holder.coverLoader.level == generation && holder.coverLoader.payload == archiveId

    private fun generateFolderCover() {
        val imageView = holder.coverImageView
        val width = imageView.width
        val height = imageView.height
        // Not laid out yet: nothing to size the grid by.
        if (width <= 0 || height <= 0) {
            holder.showDefaultFolderCover()
            return
        }
        val covers = books.map { (it as? ShelfBookItemEntity)?.cover.createRequestWithReferer() }
        MainScope().launch(ErrorReporter2.errorCollector) {
            val bitmap = withContext(Dispatchers.IO) {
                val grid = CoverUtils.createGridCover(covers, LayoutStyleBuilder(width, height))
                if (grid != null) {
                    File(coverDir).mkdirs()
                    FileOutputStream(file).use { out -> grid.compress(Bitmap.CompressFormat.PNG, 100, out) }
                }
                grid
            }
            if (!isCurrent()) return@launch
            if (bitmap == null) {
                holder.showDefaultFolderCover()
            } else {
                Glide.with(imageView.context).clear(imageView)
                imageView.setImageBitmap(bitmap)
            }
        }
    }
}
