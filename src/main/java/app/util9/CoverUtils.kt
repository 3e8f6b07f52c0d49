/*
 * Builds book-cover images for a shelf. It makes a string from cover entries, draws up to four
 * covers into one grid bitmap, and loads single covers into an ImageView through Glide or the
 * image helpers. createGridCover loads each cover through the current proxy, using the default
 * cover drawable when a load returns null. It then calls adaptiveCalculate once per cell to get a
 * scaled, rounded tile, draws that tile and recycles it.
 */
package app.util9

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.widget.ImageView
import app.compat.createRequestWithReferer
import app.image2.ImageUtils
import app.transform.RoundedCornersTransformation
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import java.util.ArrayList
import p67.fox.Client
import kotlin.math.min

object CoverUtils {

    const val DEFAULT_VALUE = 0

    /**
     * Anti-aliasing and dithering flags for the Paint that draws each finished tile onto the grid
     * canvas.
     */
    private const val DEFAULT_FLAGS = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG

    private val antiAliasPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * A string that changes whenever the folder's cover books change: each book's resource id and
     * cover URL, in list order. Entries that are not shelf books count by position only.
     */
    fun buildCoverSignature(books: List<*>): String =
        joinUrls(books.map { (it as? com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity)?.let { b -> b.resourceId + "|" + b.cover } })

    /**
     * An entry that is null or empty is replaced by its index, so its position still counts. For
     * example, ["a", null, "b"] gives "a1b". Entries are joined with no separator.
     */
    fun joinUrls(urlList: List<String?>): String {
        val sb = StringBuilder()
        for (i in urlList.indices) {
            if (urlList[i].isNullOrEmpty()) sb.append(i.toString()) else sb.append(urlList[i])
        }
        return sb.toString()
    }

    // Draws up to four covers into a 2x2 grid on a single bitmap.
    fun createGridCover(covers: List<GlideUrl?>, layoutStyle: LayoutStyleBuilder): Bitmap? {
        val bitmapList = ArrayList<Bitmap>()
        var count = 0

        // Only the first four covers are loaded. The break stops the loop before any later URL is
        // fetched.
        for (book in covers) {
            val bitmap = ImageUtils.loadBitmapSync(book, Client.currentProxy())

            // A failed load still fills a cell with the default cover, so each loaded position
            // keeps its place in the grid. This step needs APP.instance to be non-null, because
            // the !! throws otherwise.
            val finalBitmap = bitmap
                ?: BitmapFactory.decodeResource(APP.instance!!.resources, R.drawable.ic_default_book_cover)

            bitmapList.add(finalBitmap)
            count++

            if (count >= 4) break
        }

        // Returns null for an empty cover list, before any bitmap is created.
        if (bitmapList.size == 0) return null
        val gridSize = min(bitmapList.size, 4)
        val padding = layoutStyle.paddingSize
        val space = layoutStyle.itemMargin
        // Two cells plus one gap fill the space inside the padding. With outWidth 200, padding 10 and
        // space 4, each cell is (200 - 20 - 4) / 2 = 88.
        val subW = (layoutStyle.outWidth - 2 * padding - space) / 2
        val subH = (layoutStyle.outHeight - 2 * padding - space) / 2

        val result = Bitmap.createBitmap(layoutStyle.outWidth, layoutStyle.outHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // isLightMode() is compared with true, so both false and null pick the dark background.
        if (SdkInitializer.requireSdk().settings.isLightMode() == true) {
            canvas.drawColor(layoutStyle.backgroundColor)
        } else {
            canvas.drawColor(layoutStyle.backgroundColorDark)
        }

        val itemSpaceX = subW + space
        val itemSpaceY = subH + space

        val paint = Paint(DEFAULT_FLAGS)

        for (i in 0 until gridSize) {
            val bitmap = bitmapList.get(i)
            val roundSize = layoutStyle.roundSize
            // Index i sits in column i % 2 and row i / 2. With cell 88, space 4 and padding 10, i
            // = 3 draws at (102, 102). When there are fewer than four covers, the unused cells
            // show only the background.
            val drawX = padding + (i % 2) * itemSpaceX
            val drawY = padding + (i / 2) * itemSpaceY

            val subBitmap = adaptiveCalculate(
                bitmap, subW, subH, roundSize
            )
            canvas.drawBitmap(subBitmap, drawX.toFloat(), drawY.toFloat(), paint)
            // The tile can be recycled here because drawBitmap has already copied its pixels into
            // result. The bitmaps in bitmapList are left as they are.
            if (!subBitmap.isRecycled) subBitmap.recycle()
        }
        return result
    }

    // Scales the bitmap to fit w x h, centers it and clips it to rounded corners.
    private fun adaptiveCalculate(srcBt: Bitmap, w: Int, h: Int, roundSize: Float): Bitmap {
        var srcWidth = srcBt.width
        var srcHeight = srcBt.height

        // The smaller ratio keeps the whole image inside the cell. For a 300x400 cover in an 88x88
        // cell, scale is min(0.293, 0.22) = 0.22. That gives a 66x88 image, centered at leftX = 11
        // and topY = 0.
        val scale = min(
            w.toFloat() / srcWidth.toFloat(), h.toFloat() / srcHeight.toFloat()
        )

        var result: Bitmap
        val grids: Bitmap?

        val matrix = Matrix()
        matrix.setScale(scale, scale)

        // Passing true filters the image while it is scaled.
        grids = Bitmap.createBitmap(srcBt, 0, 0, srcWidth, srcHeight, matrix, true)

        srcWidth = grids.width
        srcHeight = grids.height

        val leftX = (w - srcWidth) / 2.0f
        val topY = (h - srcHeight) / 2.0f

        result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // The rounded clip follows the scaled image rather than the whole cell, so any margins
        // around it stay transparent.
        val rect = RectF(leftX, topY, leftX + srcWidth, topY + srcHeight)

        val path = Path()
        path.addRoundRect(rect, roundSize, roundSize, Path.Direction.CW)
        // The clip is saved and restored around the one draw call that needs it.
        canvas.save()
        canvas.clipPath(path)
        canvas.drawBitmap(grids, leftX, topY, null)
        canvas.restore()

        if (!grids.isRecycled) grids.recycle()
        return result
    }

    fun loadCover(imageView: ImageView, website: String?, radius: Int) {
        // The request carries a referer taken from website. The radius is passed on for ImageUtils
        // to apply.
        val req = website.createRequestWithReferer()
        ImageUtils.loadTransformedImage(imageView, req, radius, Client.currentProxy())
    }

    @Suppress("unused")
    fun loadDefaultCover(coverImageView: ImageView, website: String?) {
        val req = website.createRequestWithReferer()
        ImageUtils.loadImage(coverImageView, req, R.drawable.ic_default_book_cover, Client.currentProxy())
    }

    fun loadCoverWithTransform(imageView: ImageView, book: GlideUrl?, radius: Int) {
        val proxy = Client.currentProxy()
        val context = imageView.context
        // The current proxy is applied to the view's context before the Glide request is built.
        ImageUtils.applyProxy(context, proxy)
        val place = RequestOptions()
            .placeholder(R.drawable.ic_default_book_cover)
        val requestBuilder = Glide.with(imageView.context)
            .load(book)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transition(GenericTransitionOptions.withNoTransition())
            .apply(place)
        // The rounded-corner transform is added on top of the default-cover placeholder, with no
        // transition animation.
        val request = RoundedCornersTransformation(radius)
        val error = RequestOptions()
            .transform(request)
        requestBuilder.apply(error).into(imageView)
    }
}
