package app.dispatch3

import com.pelnetec.talnenia.drm.EventFieldsWriter
import com.pelnetec.talnenia.drm.FileTicket
import com.pelnetec.talnenia.drm.LicenseKey
import com.pelnetec.talnenia.tools.download.DownloadManager
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import drm.UserResourceRef
import java.io.File

/** Two-argument lambdas merged into one class; [kind] selects the one that [invoke] runs. */
class SwitchFunction(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {

    /**
     * The first argument is ignored; only kind is kept.
     */
    constructor(unused: Int, kind: Int) : this(kind)

    /**
     * Kinds the app builds are 10, 19, 20 and 22; any other kind throws. Each branch
     * casts its arguments, so a value of the wrong type throws ClassCastException rather than
     * returning null.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (kind) {
            10 -> {
                val getDimension = p0 as Int
                val layoutDirection = p1 as androidx.compose.ui.unit.LayoutDirection
                // Adding either 0.0f or -0.0f to 1 gives 1, so the direction has no effect and the
                // result is n / 2 rounded half up. For example, 7 gives 3.5, which rounds to 4.
                return Math.round((1 + (if (layoutDirection === androidx.compose.ui.unit.LayoutDirection.Ltr) 0.0f else -0.0f)) * ((getDimension - 0) / 2.0f))
            }
            19 -> {
                val context = p0 as DiagnosticContext
                @Suppress("UNCHECKED_CAST")
                val values = p1 as Map<String, Any?>
                LoggerHolder.instance.captureWithContext("reader.drm.open", context, EventFieldsWriter(2, values))
                return Unit
            }
            20 -> {
                val ticket = p0 as UserResourceRef
                val fileId = p1 as String
                // Registers one file ticket per user, resource and file.
                val cache = DownloadManager.pendingRedownloads
                // The lock on the cache makes the check and the insert one step for every caller
                // that also synchronizes on it.
                synchronized(cache) {
                    if (fileId.isBlank()) {
                        throw IllegalArgumentException("Failed requirement.")
                    }
                    val key = LicenseKey(ticket.userId, ticket.resourceId, fileId)
                    val tickets = cache.tickets
                    // getOrPut keeps the first ticket for a key. A repeat call with the same user,
                    // resource and file adds nothing and does not replace the existing ticket.
                    tickets.getOrPut(key) { FileTicket(ticket, fileId) }
                }
                return Unit
            }
            22 -> {
                // Orders files by last-modified time, oldest first.
                val first = p0 as File
                val second = p1 as File
                val firstModified = first.lastModified()
                val secondModified = second.lastModified()
                // Compares explicitly instead of subtracting, because subtracting two Long times
                // and narrowing to Int could overflow and flip the sign. A missing or unreadable
                // file reports 0 from lastModified, so it sorts before every file that has a time.
                return if (firstModified > secondModified) 1 else if (firstModified < secondModified) -1 else 0
            }
            else -> throw IllegalArgumentException("SwitchFunction kind $kind")
        }
    }
}
