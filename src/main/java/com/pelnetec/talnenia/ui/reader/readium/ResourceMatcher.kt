package com.pelnetec.talnenia.ui.reader.readium

import direction.Href
import app.epub.util.MediaTypes

/**
 * Resource hooks of a [ReaderPublicationSession]: kind 0 wraps readable resources with a decrypting
 * transform, any other kind tells whether an href maps to the given identity.
 */
internal class ResourceMatcher(
    private val session: ReaderPublicationSession,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        0 -> {
            val url = first as Href
            var resource = second as c10.m
            val href = url.toString()
            // Only readable hrefs get the decrypting wrapper; other resources pass through
            // unchanged.
            if (MediaTypes.isReadableHref(href)) {
                resource = c10.r(resource) { session.decryptXhtmlResourceIfNeeded(href, it) }
            }
            resource
        }
        else -> {
            val href = first as String
            val identity = second as String
            // True only on an exact match with the session's identity for the href.
            session.resourceIdentity(href) == identity
        }
    }
}
