package v9

import android.util.Log

/**
 * The app's log: each call writes one line to Logcat at its level, under the given tag or, when a
 * call gives only the message, under the app's own tag.
 */
object Logger2 {
    private const val TAG = "Talnenia"

    @JvmStatic fun d(message: String?) = d(TAG, message)
    @JvmStatic fun d(tag: String, message: String?) { Log.d(tag, message.orEmpty()) }
    @JvmStatic fun debug(message: String?) = d(TAG, message)
    @JvmStatic fun debug(tag: String, message: String?) = d(tag, message)

    @JvmStatic fun i(tag: String, message: String?) { Log.i(tag, message.orEmpty()) }
    @JvmStatic fun info(message: String?) = i(TAG, message)
    @JvmStatic fun info(tag: String, message: String?) = i(tag, message)

    @JvmStatic fun log(message: String?) = i(TAG, message)
    @JvmStatic fun log(tag: String, message: String?) = i(tag, message)
    @JvmStatic fun print(tag: String, message: String?) = i(tag, message)

    @JvmStatic fun w(message: String?) = w(TAG, message)
    @JvmStatic fun w(tag: String, message: String?) { Log.w(tag, message.orEmpty()) }
    @JvmStatic fun warn(message: String?) = w(TAG, message)
    @JvmStatic fun warn(tag: String, message: String?) = w(tag, message)
    @JvmStatic fun warning(message: String?) = w(TAG, message)

    @JvmStatic fun e(tag: String, message: String?) { Log.e(tag, message.orEmpty()) }
    @JvmStatic fun error(message: String?) = e(TAG, message)
    @JvmStatic fun error(tag: String, message: String?) = e(tag, message)

    /** A fault that the caller reports and then goes on from. */
    @JvmStatic fun report(tag: String, message: String?) = e(tag, message)

    /** [detail] (for example a caught exception's message) follows the message on the same line. */
    @JvmStatic fun error(tag: String, message: String?, detail: String?) =
        e(tag, if (detail == null) message else "${message.orEmpty()}: $detail")
}
