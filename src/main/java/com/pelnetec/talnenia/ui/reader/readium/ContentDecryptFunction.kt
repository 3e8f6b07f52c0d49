/*
 * Turns encrypted resource bytes into bytes the reader can load, with variant choosing between an
 * image path and a chapter path. Images are kept only when decryption yields recognizable image
 * bytes. Chapters fall back to a blank XHTML page when decryption is missing or garbled; otherwise
 * their data URIs are masked through DataUriMasker, using a context from loader.chapterResolver.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.epub.util.MediaTypes
import v9.Logger2
import app.reader5.DataUriMasker

/**
 * Decrypts resource bytes for content-protected publications.
 * Variant 0 handles images; any other variant handles chapters: decrypt -> decode as UTF-8 -> mask data: URIs.
 */
internal class ContentDecryptFunction(
    private val loader: ContentProtectionInterceptor,
    private val href: String,
    private val variant: Int,
) : suspend (ByteArray) -> q00.p_2 {
    override suspend fun invoke(input: ByteArray): q00.p_2 =
        if (variant == 0) decryptImage(input) else decryptChapter(input)

    private fun decryptImage(input: ByteArray): q00.p_2 {
        // Bytes already recognized as an image skip decryption, and a null or non-image decrypt
        // result falls back to the untouched input.
        val raw = if (MediaTypes.isImageBytes(input)) {
            input
        } else {
            loader.settings.decrypt(href, false, input)
                ?.takeIf(MediaTypes::isImageBytes)
                ?: input
        }
        // The identity check logs only when the decrypted bytes replaced the input.
        if (raw !== input) {
            Logger2.info(
                "WdAesContentProtection",
                "[READIUM] 加密图片解密命中 href=${href} bytes=${input.size}",
            )
        }
        return q00.p_2(raw)
    }

    private fun decryptChapter(input: ByteArray): q00.p_2 {
        // A null decrypt result becomes the blank XHTML page for HTML hrefs and an empty array for
        // anything else.
        val decrypted = loader.settings.decrypt(href, true, input) ?: if (MediaTypes.isHtmlDocument(href)) {
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title></head><body></body></html>"
                .toByteArray(Charsets.UTF_8)
        } else {
            ByteArray(0)
        }
        val decoded = String(decrypted, Charsets.UTF_8)
        // A chapter with more than 5% replacement characters is treated as failed decryption.
        if (
            MediaTypes.isHtmlDocument(href) &&
            decoded.length >= 32 &&
            decoded.indexOf('\ufffd') >= 0 &&
            decoded.count { it == '\ufffd' }.toDouble() / decoded.length > 0.05
        ) {
            // Example: 1,000 decoded characters with 60 U+FFFD give 0.06 and land here, while 50
            // give exactly 0.05 and do not.
            Logger2.warn(
                "WdAesContentProtection",
                "[READIUM] 单章解密失败，喂空白章 href=$href",
            )
            return q00.p_2(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title></head><body></body></html>"
                    .toByteArray(Charsets.UTF_8)
            )
        }
        // When responseFactory() is true, the decrypted bytes are returned unmasked and the
        // decoded string goes unused.
        if (loader.responseFactory()) {
            return q00.p_2(decrypted)
        }
        val html = decoded
            .let { content ->
                val chapterContext = loader.chapterResolver(href)
                DataUriMasker.mask(content, chapterContext.variant, ReaderLambda(chapterContext, loader, href, 4))
            }
        return q00.p_2(html.toByteArray(Charsets.UTF_8))
    }
}
