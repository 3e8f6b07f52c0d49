/*
 * Finds an image in a reader resource and reads a mark from its pixels, and separately reads
 * resource bytes under a lock. readImageMark takes the src of the nth img tag via findImageSource,
 * or else fallbackSource. It then decodes a data URI or resolves a relative path with
 * normalizePath, and passes the bitmap and the activity's key to BitmapSessionRegistry.decode.
 * readResourceLocked maps reads to Success or Failure while holding the owner's mutex.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.BitmapFactory
import android.util.Base64
import com.pelnetec.talnenia.drm.BitmapSessionRegistry
import data.OtherError
import data.WrappedErrorException
import errors.ErrorLookup
import feed.ImageTags
import kotlinx.coroutines.sync.withLock
import resource.LockedResource
import resource.Resource
import result.Failure
import result.Success
import result.ThrowableError

/**
 * Locates the image at [imageIndex] in the document at [href] (or uses [fallbackSource]),
 * loads its bytes and decodes the mark embedded in the bitmap.
 */
internal suspend fun readImageMark(
    imageIndex: Int?,
    fallbackSource: String?,
    activity: ReadiumReaderActivity,
    href: String,
    onMarkFound: (String) -> Unit,
): String? {
    var source: String? = null
    if (imageIndex != null) {
        val documentBytes: ByteArray? = activity.readResourceBytes(href)
        if (documentBytes != null) {
            source = findImageSource(String(documentBytes, Charsets.UTF_8), imageIndex)
        }
    }
    // The document's source wins over fallbackSource; with neither, nothing is read and null is
    // returned.
    val imageSource = source ?: fallbackSource ?: return null
    val data: ByteArray? = if (imageSource.startsWith("data:")) {
        // A malformed payload makes decode throw, which runCatching turns into null here.
        runCatching { Base64.decode(imageSource.substringAfter("base64,", ""), 0) }.getOrNull()
    } else {
        val imagePath =
            if (!imageSource.startsWith("http") && !imageSource.startsWith("/")) normalizePath(href, imageSource) else imageSource.trimStart('/')
        activity.readResourceBytes(imagePath)
    }
    if (data == null || data.isEmpty()) return null
    try {
        // inScaled=false stops density scaling from resampling the pixels before the mark is read.
        val decodeOptions = BitmapFactory.Options().apply { inMutable = true; inScaled = false }
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, decodeOptions) ?: return null
        val mark = BitmapSessionRegistry.decode(bitmap, activity.drmKey)
        if (mark != null) {
            onMarkFound(mark)
        }
        return mark
    } finally {
        // Wipe the image bytes once decoded
        data.fill(0)
    }
}

/**
 * Reads the whole resource, or [range] of it, while holding the owner's lock.
 */
internal suspend fun readResourceLocked(owner: LockedResource, range: LongRange?, resource: Resource): Any =
    owner.mutex.withLock {
        try {
            val bytes: ByteArray = if (range == null) resource.readAll() else resource.read(range)
            Success(bytes)
        } catch (e: Exception) {
            // A WrappedErrorException in the cause chain has its own error reported; any other
            // exception becomes OtherError.
            val wrapped = ErrorLookup.findCause(e) as WrappedErrorException?
            if (wrapped != null) {
                Failure(wrapped.error)
            } else {
                Failure(OtherError(ThrowableError(e)))
            }
        }
    }

private fun findImageSource(html: String, index: Int): String? {
    if (index < 0) return null
    var cursor = 0
    var imageIndex = 0
    while (true) {
        val start = html.indexOf("<img", cursor, ignoreCase = true).takeIf { it >= 0 } ?: return null
        val boundary = html.getOrNull(start + 4)
        // Only whitespace, '/', '>' or end of text may follow "<img", so "<imgx" is skipped and
        // not counted.
        if (boundary != null && !boundary.isWhitespace() && boundary != '/' && boundary != '>') {
            cursor = start + 4
            continue
        }
        // Find the tag's closing '>' while skipping quoted attribute values
        var end: Int? = null
        var quote: Char? = null
        // A '>' inside a quoted value such as src="a>b" does not close the tag.
        for (i in (start + 4)..<html.length) {
            val char = html[i]
            when {
                quote == null && (char == '\'' || char == '"') -> quote = char
                quote != null && char == quote -> quote = null
                char == '>' && quote == null -> {
                    end = i
                    break
                }
            }
        }
        // A tag with no unquoted '>' ends the search with null.
        val tagEnd = end ?: return null
        if (imageIndex == index) {
            // The pattern runs on this tag's text only; the first non-null group is used, and an
            // empty value gives null.
            val match = ImageTags.srcPattern.find(html.substring(start, tagEnd + 1)) ?: return null
            val groups = match.groups
            return (groups[1] ?: groups[2] ?: groups[3])?.value?.takeIf(String::isNotEmpty)
        }
        imageIndex += 1
        cursor = tagEnd + 1
    }
}

/** Resolves [path] against the directory of [base], collapsing "." and ".." segments. */
private fun normalizePath(base: String, path: String): String {
    val directory = base.substringBeforeLast('/', "")
    val combined = if (directory.length != 0) "$directory/$path" else path
    val parts = ArrayList<String>()
    // ".." drops the previous segment but is ignored at the top, so "a/../../b" gives "b".
    for (part in combined.split('/')) when (part) {
        "", "." -> Unit
        ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.size - 1)
        else -> parts.add(part)
    }
    return parts.joinToString("/")
}
