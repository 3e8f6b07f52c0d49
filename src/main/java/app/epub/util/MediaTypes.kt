package app.epub.util

/**
 * Процедуры распознавания медиа-типов и расширений.
 *
 * Все функции — чистые: ни одного побочного эффекта, результат определяется
 * только аргументом.
 *
 * [isReadableHref] шире [isHtmlDocument]: кроме HTML и XHTML принимает CSS и `anchors.xml`.
 */
object MediaTypes {
    /** Текстовые ресурсы: XHTML, HTML, CSS и `anchors.xml`. */
    fun isReadableHref(href: String): Boolean =
        href.endsWith(".xhtml", ignoreCase = true) ||
                href.endsWith(".html", ignoreCase = true) ||
                href.endsWith(".css", ignoreCase = true) ||
                href.substringAfterLast('/').equals("anchors.xml", ignoreCase = true)

    /** Реальный HTML-документ. */
    fun isHtmlDocument(href: String): Boolean =
        href.endsWith(".xhtml", ignoreCase = true) ||
                href.endsWith(".html", ignoreCase = true)

    /** Путь без фрагмента и запроса оканчивается расширением картинки. */
    fun hasImageExtension(path: String): Boolean {
        // The fragment is cut before the query, so "a.png?x#y" and "a.png#y?x" both become "a.png"
        // before the suffix test.
        val clean = path.substringBefore('#').substringBefore('?')
        return imageExtensions.any { clean.endsWith(it, ignoreCase = true) }
    }

    /** Сигнатуры JPEG, PNG, GIF, WebP и BMP в начале данных. */
    fun isImageBytes(data: ByteArray): Boolean {
        // The WebP test reads bytes 8 to 11, so any input shorter than 12 bytes is rejected, even
        // one starting with a valid two-byte BMP header.
        if (data.size < 12) return false
        fun byteAt(i: Int) = data[i]
        return (byteAt(0) == 0xFF.toByte() && byteAt(1) == 0xD8.toByte() && byteAt(2) == 0xFF.toByte()) ||
                (byteAt(0) == 0x89.toByte() && byteAt(1) == 'P'.code.toByte() && byteAt(2) == 'N'.code.toByte() &&
                        byteAt(3) == 'G'.code.toByte() && byteAt(4) == 0x0D.toByte() && byteAt(5) == 0x0A.toByte() &&
                        byteAt(6) == 0x1A.toByte() && byteAt(7) == 0x0A.toByte()) ||
                (byteAt(0) == 'G'.code.toByte() && byteAt(1) == 'I'.code.toByte() && byteAt(2) == 'F'.code.toByte() &&
                        byteAt(3) == '8'.code.toByte()) ||
                (byteAt(0) == 'R'.code.toByte() && byteAt(1) == 'I'.code.toByte() && byteAt(2) == 'F'.code.toByte() &&
                        byteAt(3) == 'F'.code.toByte() && byteAt(8) == 'W'.code.toByte() && byteAt(9) == 'E'.code.toByte() &&
                        byteAt(10) == 'B'.code.toByte() && byteAt(11) == 'P'.code.toByte()) ||
                (byteAt(0) == 'B'.code.toByte() && byteAt(1) == 'M'.code.toByte())
    }

    /**
     * Each entry keeps its leading dot, so a bare name like "photopng" is not taken for an image.
     */
    val imageExtensions = listOf(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp")
}
