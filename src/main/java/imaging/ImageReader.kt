package imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.load.ImageHeaderParser

/** Reads an image source: its header (orientation, type) and the decoded bitmap. */
interface ImageReader {
    fun imageOrientation(): Int

    fun imageType(): ImageHeaderParser.ImageType

    fun decodeBitmap(options: BitmapFactory.Options): Bitmap?

    /** Called once the header has been read, so the buffered source stops growing its buffer. */
    fun stopGrowingBuffers()
}
