package com.microsoft.clarity.u4

import android.util.Log

/** The download library's debug log. */
object a_2 {
    @JvmStatic
    fun a(message: String?) {
        Log.d("ADownload", message ?: "null")
    }
}
