package com.microsoft.clarity.u4

import android.util.Log

/** The download library's debug log. */
object DownloadLog {
    @JvmStatic
    fun debug(message: String?) {
        Log.d("ADownload", message ?: "null")
    }
}
