/*
 * Collects static helpers used across the app: bounds checks on indexes, a lenient %s formatter
 * for their messages, big-endian int reads and writes on byte arrays, a visibility toggle driven
 * by a time span, launching the note editor with a listener tied to the caller's lifecycle, and
 * shifting a text range after another range is deleted. The bounds checks build their messages
 * through badPositionIndex and formatTemplate, and formatTemplate renders each argument with
 * safeToString so a throwing toString cannot escape. The abstract members carry no code here, so
 * each subclass must supply string encoding, decoding and styling.
 */
package utils

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.TextRange
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.ReaderHost
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.user.NoteEditActivity
import app.compat.AndroidUtils.findActivity
import com.pelnetec.talnenia.entity.NoteEntity
import app.api.ApiHolder.json as appJson
import kotlinx.serialization.encodeToString
import app.booknote.BookActionListener
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.roundToLong

abstract class AppUtils {
    @Throws(InvalidProtocolBufferException::class)
    abstract fun decodeString(strBuf: ByteArray, bIndex: Int, len: Int): String
    abstract fun encodeString(str: String, strBuf: ByteArray, bIndex: Int, charLength: Int): Int
    abstract fun setStyle(colorInt: Int)
    abstract fun setFontTypeface(typeface: Typeface?, isSelected: Boolean)

    companion object {
        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            // Valid only when 0 <= start <= end <= size, and the message names the first bound
            // that fails; for example start 2, end 1 and size 5 gives "end index (1) must not be
            // less than start index (2)".
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start < 0 || start > size) {
                        badPositionIndex(start, size, "start index")
                    } else if (end < 0 || end > size) {
                        badPositionIndex(end, size, "end index")
                    } else {
                        formatTemplate("end index (%s) must not be less than start index (%s)", end, start)
                    }
                )
            }
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // The index must lie in [0, size), so index 3 with size 3 gives "index (3) must be
            // less than size (3)". A negative size raises IllegalArgumentException instead, but
            // only when the index is non-negative.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException(if (index >= 0) {
                    if (size < 0) {
                        throw IllegalArgumentException("negative size: $size")
                    }
                    formatTemplate("%s (%s) must be less than size (%s)", "index", index, size)
                } else {
                    formatTemplate("%s (%s) must not be negative", "index", index)
                })
            }
        }

        @JvmStatic
        fun badPositionIndex(index: Int, size: Int, desc: String): String {
            return when {
                index < 0 -> formatTemplate("%s (%s) must not be negative", desc, index)
                // The size is checked after the index, so a negative index with a negative size
                // still reports the index.
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> formatTemplate("%s (%s) must not be greater than size (%s)", desc, index, size)
            }
        }

        @JvmStatic
        fun formatTemplate(template: String, vararg args: Any?): String {
            // Reserving about 16 characters per argument lets short values fit without the builder
            // growing.
            val builder = StringBuilder(template.length + (args.size * 16))
            var templateStart = 0
            var i = 0

            // Each %s takes the next argument in order, and the loop stops early once the template
            // has no placeholder left.
            while (i < args.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template.substring(templateStart, placeholderStart))
                builder.append(safeToString(args[i]))
                templateStart = placeholderStart + "%s".length
                i++
            }
            // The rest of the template is copied as is, so any %s left unfilled once the arguments
            // run out stays literal.
            builder.append(template.substring(templateStart, template.length))

            // Arguments with no placeholder are appended in brackets; formatTemplate("a %s", 1, 2,
            // 3) gives "a 1 [2, 3]".
            if (i < args.size) {
                builder.append(" [")
                builder.append(safeToString(args[i]))
                i++

                while (i < args.size) {
                    builder.append(", ")
                    builder.append(safeToString(args[i]))
                    i++
                }
                builder.append(']')
            }

            return builder.toString()
        }

        @JvmStatic
        fun safeToString(obj: Any?): String {
            if (obj == null) return "null"

            return try {
                obj.toString()
            } catch (e: Exception) {
                // When toString throws, the text is built from the class name and identity hash,
                // so the caller still gets a string and the exception is logged at WARNING.
                val objectToString = obj::class.java.name + "@" + Integer.toHexString(System.identityHashCode(obj))
                Logger.getLogger("com.google.common.base.Strings").logp(
                    Level.WARNING,
                    "com.google.common.base.Strings",
                    "lenientToString",
                    "Exception during lenientFormat for $objectToString",
                    e
                )
                "<" + objectToString + " threw " + e::class.java.name + ">"
            }
        }

        @JvmStatic
        fun readIntBigEndian(index: Int, buffer: ByteArray): Int {
            // Masking each byte with 0xFF stops sign extension; bytes 00 00 01 02 read as 258. The
            // caller must keep index + 3 inside the buffer.
            return ((buffer[index].toInt() and 0xFF) shl 24) or
                    ((buffer[index + 1].toInt() and 0xFF) shl 16) or
                    ((buffer[index + 2].toInt() and 0xFF) shl 8) or
                    (buffer[index + 3].toInt() and 0xFF)
        }

        @JvmStatic
        fun writeIntBigEndian(buffer: ByteArray, index: Int, value: Int) {
            // Writes the most significant byte first, so readIntBigEndian at the same index
            // returns the value.
            buffer[index] = (value shr 24 and 0xFF).toByte()
            buffer[index + 1] = (value shr 16 and 0xFF).toByte()
            buffer[index + 2] = (value shr 8 and 0xFF).toByte()
            buffer[index + 3] = (value and 0xFF).toByte()
        }

        @JvmStatic
        fun updateVisibility(startTime: Float, endTime: Float, vararg views: View) {
            // Times become rounded hundredths, and NaN or infinite times count as 0; start 1.5 and
            // end 2.0 give 150 and 200, which is VISIBLE, while start 0.004 rounds to 0, which is
            // GONE.
            val videoStartTime = if (startTime.isFinite()) (startTime.toDouble() * 100).roundToLong() else 0L
            val videoEndTime = if (endTime.isFinite()) (endTime.toDouble() * 100).roundToLong() else 0L
            val viewVisibility = if (videoStartTime > 0L && videoEndTime > videoStartTime) View.VISIBLE else View.GONE
            views.forEach {
                it.visibility = viewVisibility
            }
        }

        @JvmStatic
        fun startNoteEdit(context: Context, entity: NoteEntity, listener: BookActionListener) {
            // A random key links the editor's result back to this listener through
            // NoteEditActivity.resultListeners.
            val resultKey = UUID.randomUUID().toString()
            // The note travels as JSON, and the reader background theme is added only when the
            // hosting activity is a ReaderHost.
            val intent = Intent(context, NoteEditActivity::class.java).apply {
                putExtra("NoteEntity", appJson.encodeToString(entity))
                putExtra("note_edit_result_request", resultKey)
                (findActivity(context) as? ReaderHost)?.let { readerHost ->
                    putExtra(
                        "extra_reader_background_theme",
                        (readerHost as ReadiumReaderActivity).backgroundTheme.storageValue
                    )
                }
            }
            val lifecycleOwner = findActivity(context) as? LifecycleOwner
            // With no LifecycleOwner the state is null, the comparison is true, and the listener
            // is stored but no observer is added.
            val canRegisterListener = lifecycleOwner?.lifecycle?.currentState != Lifecycle.State.DESTROYED
            if (canRegisterListener) {
                NoteEditActivity.resultListeners[resultKey] = listener
                // Removing the entry on ON_DESTROY keeps the shared map from holding this listener
                // after its owner is gone.
                lifecycleOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        NoteEditActivity.resultListeners.remove(resultKey)
                    }
                })
            }

            context.startActivity(intent)
            // The slide-in transition is applied only when an activity can be found from the
            // context.
            findActivity(context)?.overridePendingTransition(
                R.anim.anim_move_from_bottom,
                R.anim.anim_normal
            )
        }

        @JvmStatic
        fun intersectRanges(selfLongRange: TextRange, intersectSelfLongRange: TextRange): TextRange {
            var start = selfLongRange.min
            var end = selfLongRange.max

            // The strict comparisons count ranges that only touch at an edge as not overlapping.
            if ((intersectSelfLongRange.min < selfLongRange.max) and (selfLongRange.min < intersectSelfLongRange.max)) {
                if ((intersectSelfLongRange.min <= selfLongRange.min) and (selfLongRange.max <= intersectSelfLongRange.max)) {
                    start = intersectSelfLongRange.min
                    end = start
                } else if ((selfLongRange.min <= intersectSelfLongRange.min) and (intersectSelfLongRange.max <= selfLongRange.max)) {
                    end -= intersectSelfLongRange.length
                } else if (intersectSelfLongRange.min <= start && start < intersectSelfLongRange.max) {
                    start = intersectSelfLongRange.min
                    end -= intersectSelfLongRange.length
                } else {
                    end = intersectSelfLongRange.min
                }
            } else if (end > intersectSelfLongRange.min) {
                start -= intersectSelfLongRange.length
                end -= intersectSelfLongRange.length
            }

            return TextRange(start, end)
        }
    }
}
