/*
 * Filters directory listings in one of three modes chosen by kind: a name prefix, a check passed
 * to target, or a scan that records numeric-named .jpg files into target's h list instead of
 * accepting them.
 */
package credential2

import io.sentry.android.replay.i_2
import io.sentry.android.replay.j_2
import io.sentry.s
import java.io.File
import java.io.FilenameFilter

class FileNameFilter(val kind: Int, val target: Any?) : FilenameFilter {
    override fun accept(dir: File, name: String?): Boolean {
        when (kind) {
            0 -> return name!!.startsWith(target as String)
            1 -> return (target as s).a(name)
            else -> {
                // Collects ".jpg" files named by a numeric timestamp; never accepts any file.
                if (name!!.endsWith(".jpg")) {
                    val file = File(dir, name)
                    // Strips the extension, so "1700.jpg" gives 1700, while "12.5.jpg" gives
                    // "12.5", which is not a Long, so that file is skipped.
                    val timestamp = file.name.substringBeforeLast(".", file.name).toLongOrNull()
                    if (timestamp != null) {
                        val item = j_2(file, timestamp, null)
                        (target as i_2).h.add(item)
                    }
                }
                return false
            }
        }
    }
}
