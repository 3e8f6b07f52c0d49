package app.core2

import android.content.Context
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLConnection

/**
 * Each method casts the single wrapped value to the one type it needs, so a method only works on
 * an instance built or registered with that type. Any other call throws ClassCastException.
 */
class FileDownloadDatabase {

    var wrapped: Any? = null

    constructor(target: Any?) {
        wrapped = target
    }

    constructor(function: Function0<*>) {
        wrapped = function as kotlin.jvm.internal.Lambda<*>
    }

    constructor()

    /**
     * Only kind 7 is left. The kind 12 (FileDownloader store) and 13 (Registry) branches and the
     * Flags(15) branch for the other kinds were moved to FileDownloadDatabasePending.kt: nothing in
     * the app builds those kinds.
     */
    constructor(kind: Int) {
        wrapped = when (kind) {
            7 -> ArrayList<Any?>()
            else -> throw IllegalArgumentException("Unknown FileDownloadDatabase kind: $kind")
        }
    }

    /** The wrapped one-argument callback (BookDownloadActivity's download result receiver). */
    @Suppress("UNCHECKED_CAST")
    val callback: (Any?) -> Any?
        get() = wrapped as (Any?) -> Any?

    fun runOnUiThreadTask() {
        val activity = wrapped as InternetSpeedUpActivity
        activity.runOnUiThread { activity.serverAdapter.notifyDataSetChanged() }
    }


    /**
     * An IOException from getting or closing the stream is ignored.
     */
    fun closeStream() {
        try {
            (wrapped as URLConnection).getInputStream().close()
        } catch (var2: IOException) {
        }
    }

    @Throws(IOException::class)
    fun getResponseCode2(): Int {
        val connection = wrapped as URLConnection
        // A connection that is not HTTP gives 0.
        if (connection is HttpURLConnection) {
            return connection.getResponseCode()
        }
        return 0
    }

}
