package zip

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils {
    /**
     * Unpacks [archive] into [destDir] and returns the name of its first top-level entry, or ""
     * when the archive holds no entry. An entry whose path would leave [destDir] is refused with
     * an IOException.
     */
    @Throws(IOException::class)
    fun unzip(archive: File, destDir: File): String {
        val root = destDir.canonicalFile
        var first = ""
        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val out = File(root, entry.name).canonicalFile
                if (out != root && !out.path.startsWith(root.path + File.separator)) {
                    throw IOException("zip entry outside target: " + entry.name)
                }
                if (first.isEmpty()) first = entry.name.trimStart('/').substringBefore('/')
                if (entry.isDirectory) {
                    if (!out.isDirectory && !out.mkdirs()) throw IOException("mkdirs failed: " + out.path)
                } else {
                    val parent = out.parentFile
                    if (parent != null && !parent.isDirectory && !parent.mkdirs()) {
                        throw IOException("mkdirs failed: " + parent.path)
                    }
                    out.outputStream().use { zip.copyTo(it) }
                }
                zip.closeEntry()
            }
        }
        return first
    }
}
