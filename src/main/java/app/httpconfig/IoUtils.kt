package app.httpconfig

import app.tracing.ErrorLog
import java.io.Closeable
import java.io.IOException

object IoUtils {
    /** Closes [closeable] if it is not null; a failure to close is logged for [owner], not thrown. */
    @JvmStatic
    fun closeQuietly(owner: Class<*>, closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            ErrorLog.log(owner, e)
        }
    }
}
