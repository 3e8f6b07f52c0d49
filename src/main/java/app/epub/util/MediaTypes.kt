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
        fun b(i: Int) = data[i]
        return (b(0) == 0xFF.toByte() && b(1) == 0xD8.toByte() && b(2) == 0xFF.toByte()) ||
                (b(0) == 0x89.toByte() && b(1) == 'P'.code.toByte() && b(2) == 'N'.code.toByte() &&
                        b(3) == 'G'.code.toByte() && b(4) == 0x0D.toByte() && b(5) == 0x0A.toByte() &&
                        b(6) == 0x1A.toByte() && b(7) == 0x0A.toByte()) ||
                (b(0) == 'G'.code.toByte() && b(1) == 'I'.code.toByte() && b(2) == 'F'.code.toByte() &&
                        b(3) == '8'.code.toByte()) ||
                (b(0) == 'R'.code.toByte() && b(1) == 'I'.code.toByte() && b(2) == 'F'.code.toByte() &&
                        b(3) == 'F'.code.toByte() && b(8) == 'W'.code.toByte() && b(9) == 'E'.code.toByte() &&
                        b(10) == 'B'.code.toByte() && b(11) == 'P'.code.toByte()) ||
                (b(0) == 'B'.code.toByte() && b(1) == 'M'.code.toByte())
    }

    /**
     * Each entry keeps its leading dot, so a bare name like "photopng" is not taken for an image.
     */
    val imageExtensions = listOf(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp")
}
