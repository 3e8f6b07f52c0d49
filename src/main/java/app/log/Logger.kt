package app.log

import android.util.Log

/**
 * Logcat logging: an instance is bound to one tag; the static calls give their tag, or use the app's
 * tag when they give only the message.
 */
class Logger(val tag: String) {
    companion object {
        private const val TAG = "Talnenia"

        @JvmStatic
        fun log(message: String?) = log(TAG, message)

        @JvmStatic
        fun log(tag: String, message: String?) {
            Log.i(tag, message.orEmpty())
        }

        @JvmStatic
        fun i(tag: String, message: String?) {
            Log.i(tag, message.orEmpty())
        }

        /** A fault that the caller reports and then goes on from. */
        @JvmStatic
        fun report(message: String?) {
            Log.e(TAG, message.orEmpty())
        }
    }
}
