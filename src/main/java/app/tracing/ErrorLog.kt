package app.tracing

import android.util.Log

object ErrorLog {
    /** Logs [error] at error level under the simple name of [owner]. */
    @JvmStatic
    fun log(owner: Class<*>, error: Throwable) {
        Log.e(owner.simpleName, error.message, error)
    }
}
