/*
 * Answers one boolean about the mapper's book: mode 0 looks for a zip entry under
 * META-INF/encryption, and any other mode negates the mapper's unavailable flag.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.util.zip.ZipFile

/**
 * mode 0：书文件里是否带 META-INF/encryption 条目（读不了按否处理）；其他：书是否可用。
 */
internal class EncryptedZipCheck(private val mapper: LegacyTextOffsetMapper, private val mode: Int) : Function0<Any> {
    override fun invoke(): Any {
        when (mode) {
            0 ->
                return runCatching {
                    // Any failure opening or scanning the zip gives false through getOrDefault;
                    // use closes the file either way.
                    ZipFile(mapper.filePath()).use { zipFile ->
                        zipFile.entries().asSequence().any { entry -> entry.name.startsWith("META-INF/encryption") }
                    }
                }.getOrDefault(false)
            else -> return !mapper.unavailable()
        }
    }
}
