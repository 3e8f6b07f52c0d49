/*
 * File helpers that copy a raw resource to a path, join paths, delete folder trees and read an
 * asset as UTF-8 text. The raw copy and the asset read both stream through a fixed-size buffer
 * until read returns zero or less, and both close their streams in finally blocks. Errors during
 * the copy or the read are printed instead of thrown, and in that case the asset read returns an
 * empty string.
 */
package app.util9

import android.os.Environment
import app.compat.AndroidUtils
import app.tts4.SdkInitializer as AndroidGateway
import com.pelnetec.talnenia.base.APP
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileUtils {
    companion object {
        /** 手机内部存储目录 **/
        private val m_nLocalSDCardDirectory = Environment.getExternalStorageDirectory().absolutePath

        const val NONE:Int = 0

        /**
        * 复制文件
        * @param resId 复制的raw文件id
        * @param outPath 输出路径
        */
        fun copyRawResource(resId: Int, outPath: String) {
            val context = APP.instance!!
            val dictionary = context.resources.openRawResource(resId)
            var fout: FileOutputStream? = null
            try {
                fout = FileOutputStream(outPath)
                val buffer = ByteArray(4096)
                var len = 0
                do {
                    len = dictionary.read(buffer)
                    when {
                        // A read of zero or -1 ends the loop; only the bytes actually read are
                        // written out.
                        len <= 0 -> break
                    }

                    fout.write(buffer, 0, len)
                } while (true)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                fout?.close()
                dictionary.close()
            }

        }

        /** Joins a folder and a file name; a null or empty folder gives the name alone. */
        fun joinPath(dir: String?, name: String?): String =
            if (dir.isNullOrEmpty()) name.orEmpty() else File(dir, name.orEmpty()).path

        /** 删除文件 **/
        fun deleteRecursively(file: File) {
            // Children are deleted depth-first before the folder itself, because File.delete
            // removes only empty folders.
            if (file.isDirectory) {
                for (child in file.listFiles()!!)
                    FileUtils.deleteRecursively(child)
            }
            if (file.exists()) {
                file.delete()
            }
        }

        /** 读取assets文件 **/
        fun readAssetText(assetName: String): String {
            val stream = APP.instance!!.assets.open(assetName)
            try {
                return FileUtils.readStreamAsString(stream)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    stream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    AndroidGateway.requireSdk().logger.e(AndroidUtils.buildCallerTag(), e)
                }
            }
            // Reached only when the read failed, so callers get an empty string instead of an
            // exception.
            return ""
        }

        private fun readStreamAsString(stream: InputStream): String {
            val content = ByteArrayOutputStream()
            var read = 0
            val buffer = ByteArray(8192) // bufSize = 8KB

            while (true) {
                read = stream.read(buffer)
                if (read <= 0) break
                content.write(buffer, 0, read)
            }

            // All bytes are collected before decoding, so a multi-byte UTF-8 character that is
            // split across two buffer reads is still decoded intact.
            return String(content.toByteArray(), Charsets.UTF_8)
        }
    }
}
