package com.pelnetec.talnenia.tools.util

import android.os.Environment
import com.pelnetec.talnenia.base.APP
import java.io.File

/** Folders of the app's own files. */
object FilePathUtil {
    /**
     * The folder for pictures the app takes or crops, ending with a separator; the app's external
     * pictures folder, or "images" under its private files when no external storage is mounted.
     */
    @JvmStatic
    fun getImageDirPath(): String {
        val context = APP.context!!
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "images")
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
