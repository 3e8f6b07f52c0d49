/*
 * Holds one deferred cover-loading step for a shelf item and runs it on demand as a Runnable. The
 * constructors pack their arguments into untyped slots, and run casts them back according to
 * taskType. Code 0 hands a ready bitmap to the success or failure callback, 1 loads a folder cover
 * into a ShelfItemViewHolder, and any other value loads an archive cover into a
 * ShelfArchiveViewHolder. Every branch first checks that the loader still matches clientId and
 * requestKey, so a stale task delivers nothing.
 */
package app.shelf

import android.graphics.Bitmap
import ui.base.BaseViewHolder
import app.compat.AndroidUtils
import app.render.PaintRealmSet
import app.store.list.ShelfArchiveViewHolder
import app.util9.LayoutStyleBuilder
import com.pelnetec.talnenia.ui.reader.readium.ReaderActionCallback
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import java.io.File

// 书架项加载图标的任务对象
class IconLoadTask : Runnable {
    /**
     * Picks the branch in run, and so fixes how the untyped slots below must be cast.
     */
    private val taskType: Int
    private val target: Any
    private val clientId: Int
    private val requestKey: String
    /**
     * payload, argument and extra mean different things per taskType: bitmap, success callback and
     * failure callback for 0, and cover URLs, resource id and file otherwise.
     */
    private val payload: Any?
    private val argument: Any?
    private val extra: Any?

    constructor(
        loader: PaintRealmSet,
        clientId: Int,
        requestKey: String,
        bitmap: Bitmap?,
        onSuccess: (Bitmap) -> Unit,
        onFailure: () -> Unit
    ) {
        taskType = 0
        target = loader
        this.clientId = clientId
        this.requestKey = requestKey
        payload = bitmap
        argument = onSuccess
        extra = onFailure
    }

    constructor(
        holder: BaseViewHolder,
        clientId: Int,
        requestKey: String,
        coverUrls: List<*>,
        resourceId: String,
        file: File,
        taskType: Int
    ) {
        // run casts target to ShelfItemViewHolder when taskType is 1 and to ShelfArchiveViewHolder
        // otherwise, so the holder passed in must match.
        this.taskType = taskType
        target = holder
        this.clientId = clientId
        this.requestKey = requestKey
        payload = coverUrls
        argument = resourceId
        extra = file
    }

    /**
     * The function-type and List<String> casts can't be checked at runtime because of generic
     * erasure.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (taskType) {
            0 -> {
                val loader = target as PaintRealmSet
                val bitmap = payload as Bitmap?
                val onSuccess = argument as (Bitmap) -> Unit
                val onFailure = extra as () -> Unit
                // If the loader has moved on to another client or key, the bitmap is dropped and
                // neither callback runs.
                if (loader.matchesClient(clientId, requestKey)) {
                    if (bitmap != null) {
                        onSuccess(bitmap)
                    } else {
                        onFailure()
                    }
                }
            }
            1 -> {
                val holderObj = target as ShelfItemViewHolder
                val coverUrls = payload as List<String>
                val resourceId = argument as String
                val file = extra as File
                val loader = holderObj.coverLoader
                val imageView = holderObj.coverImageView
                if (loader.matchesClient(clientId, requestKey)) {
                    // 视图尚未测量时使用默认尺寸
                    var tmpWidth = imageView.width
                    var tmpHeight = imageView.height
                    if (tmpWidth <= 0) {
                        tmpWidth = 300
                    }
                    if (tmpHeight <= 0) {
                        // Falls back to a 90:126 aspect ratio, e.g. the default width 300 gives
                        // 300*126/90 = 420.
                        tmpHeight = tmpWidth * 126 / 90
                    }
                    val imageWidth = tmpWidth
                    var imageHeight = tmpHeight
                    if (imageHeight < 1) {
                        imageHeight = 1
                    }
                    val style = LayoutStyleBuilder(imageWidth, imageHeight)
                    style.paddingSize = AndroidUtils.dpToPixels(5)
                    style.roundSize = AndroidUtils.dpToPixelsFloat(4f)
                    style.itemMargin = AndroidUtils.dpToPixels(3)
                    // Each URL becomes a request carrying a referer; success goes to ReaderLambda2
                    // with code 10, and failure shows the default folder cover.
                    holderObj.coverLoader.dispatchQuery(
                        clientId,
                        requestKey,
                        coverUrls.map { coverUrl ->
                            AndroidUtils.createRequestWithReferer(coverUrl)
                        },
                        style,
                        { ReaderLambda2(resourceId, file, holderObj, 10)(it) },
                        holderObj::showDefaultFolderCover
                    )
                }
            }
            else -> {
                val holderObj = target as ShelfArchiveViewHolder
                val resourceId = argument as String
                val file = extra as File
                val loader = holderObj.coverLoader
                val imageView = holderObj.coverImage
                if (loader.matchesClient(clientId, requestKey)) {
                    val imageWidth = imageView.width
                    val imageHeight = imageView.height
                    // Unlike branch 1 there is no fallback size, so an unmeasured view gets no
                    // load at all.
                    if (imageWidth > 0 && imageHeight > 0) {
                        val style = LayoutStyleBuilder(imageWidth, imageHeight)
                        style.roundSize = AndroidUtils.dpToPixelsFloat(2f)
                        style.paddingSize = AndroidUtils.dpToPixels(5)
                        style.itemMargin = AndroidUtils.dpToPixels(3)
                        val targetLoader = holderObj.coverLoader
                        val refLookup = ReaderLambda2(resourceId, file, holderObj, 11)
                        val refAction = holderObj::showPlaceholderCover
                        targetLoader.dispatchQuery(
                            clientId,
                            requestKey,
                            payload as List<*>,
                            style,
                            { refLookup(it) },
                            refAction
                        )
                    }
                }
            }
        }
    }
}
