/*
 * Either routes a resource through ContentDecryptFunction or compares style strings, depending on
 * kind. Kind 0 checks image hrefs first and wraps the resource via c10.r using mode 0, wraps other
 * readable hrefs using mode 1, and returns the resource unchanged otherwise. Any other kind
 * returns whether the actual style equals buildReaderStyle of the requested one.
 */
package com.pelnetec.talnenia.ui.reader.readium

import direction.Href
import app.epub.util.MediaTypes

class ReadiumResourceFunction(
    val source: ContentProtectionInterceptor,
    val kind: Int,
) : Function2<Any, Any, Any> {
    override fun invoke(rawArg: Any, pendingCount: Any): Any {
        when (kind) {
            0 -> {
                val href = rawArg as Href
                val chapterReady = pendingCount as c10.m
                val hrefText = href.toString()
                var result = chapterReady
                if (MediaTypes.hasImageExtension(hrefText)) {
                    val function = ContentDecryptFunction(source, hrefText, null, 0)
                    return c10.r(chapterReady, function)
                } else if (MediaTypes.isReadableHref(hrefText)) {
                    val function = ContentDecryptFunction(source, hrefText, null, 1)
                    return c10.r(chapterReady, function)
                }
                return result
            }
            else -> {
                val requestedStyle = rawArg as String
                val actualStyle = pendingCount as String
                val styleJs = source.buildReaderStyle(requestedStyle)
                return actualStyle == styleJs
            }
        }
    }
}
