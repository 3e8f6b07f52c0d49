package executor

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.shelf.IconLoadTask
import app.util9.CoverUtils
import com.bumptech.glide.load.model.GlideUrl
import queries.DispatchQueryRequest
import java.util.concurrent.Executors

/**
 * Runs cover queries off the main thread, one at a time: draws the grid cover for the request,
 * then reports back on the main thread through [IconLoadTask] (kind 0), but only while the loader
 * still matches the request's id and archive key (a view that was rebound meanwhile gets nothing).
 */
object TaskExecutor {
    private val worker = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun executeTask(request: DispatchQueryRequest) {
        worker.execute {
            val style = request.style
            val bitmap: Bitmap? = if (style == null) null else try {
                val covers = request.covers.orEmpty().map { cover ->
                    when (cover) {
                        is GlideUrl -> cover
                        is String -> GlideUrl(cover)
                        else -> null
                    }
                }
                CoverUtils.createGridCover(covers, style)
            } catch (e: Exception) {
                null
            }
            // IconLoadTask kind 0 hands the result over while the loader still matches.
            mainHandler.post(
                IconLoadTask(
                    request.loader, request.id, request.clientArchiveId, bitmap,
                    { request.onLoaded?.invoke(it) }, { request.onFailed?.invoke() },
                )
            )
        }
    }
}
