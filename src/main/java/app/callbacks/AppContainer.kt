/*
 * Saves an input stream as a timestamped JPEG in the shared Pictures/Pagewise collection: it
 * inserts a pending MediaStore entry, copies the bytes into it, then clears the pending flag.
 * Failures become QuoteSaveException tagged "insert" or "write".
 */
package app.callbacks

import android.content.ContentResolver
import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import java.io.InputStream
import app.quote.CurrentTimeMillisFunction.Companion.CURRENT_TIME_MILLIS as FileNameStamp
import app.quote.QuoteImageSaveException as QuoteSaveException

/** Single-argument callback whose action is chosen by [kind] and applied to the captured [target]. */
class AppContainer(private val kind: Int, private val target: Any) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any? {
        // Any kind saves an image through the content resolver; kinds 0 through 28, which nothing
        // builds, wait in AppContainerPending.kt.
        return when (kind) {
            else -> {
                // Target and argument must be a ContentResolver and an InputStream, or these casts
                // throw ClassCastException.
                val resolver = target as ContentResolver
                val stream = p as InputStream
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "pagewise_quote_${FileNameStamp.invoke()}.jpg")
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Pagewise")
                    // Keeps the entry hidden from other apps until the copy finishes and the flag
                    // is reset.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val uri = try {
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } catch (e: Exception) {
                    throw QuoteSaveException(e, "insert")
                }
                // A null URI is reported the same way as a thrown insert error.
                if (uri == null) {
                    throw QuoteSaveException(null, "insert")
                }
                try {
                    val output = resolver.openOutputStream(uri) ?: throw QuoteSaveException(null, "write")
                    // use closes the output even if copying fails; the input stream is left open.
                    output.use { stream.copyTo(it) }
                } catch (e: Exception) {
                    // Remove the half-written pending entry before reporting the failure.
                    resolver.delete(uri, null, null)
                    // A write error already raised for a null output stream is rethrown as is, not
                    // wrapped again.
                    throw if (e is QuoteSaveException) e else QuoteSaveException(e, "write")
                }
                // Clearing the values makes the update change only the pending flag.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                Unit
            }
        }
    }
}
