package com.pelnetec.talnenia.ui.reader.readium

/**
 * Input for profiling the layout of a publication.
 */
internal data class ReaderPublicationProfileRequest(
    val bookId: String,
    val contentSignature: String,
    val metadataLayout: String?,
    val resources: ArrayList<*>,
    val priorityHref: String?,
    val hasEpub2FixedLayoutDeclaration: Boolean
)
