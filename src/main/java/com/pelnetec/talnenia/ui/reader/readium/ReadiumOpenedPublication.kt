/*
 * Bundles an opened publication with its book session, profile and content signature.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.PublicationProfile

private data class ReadiumOpenedPublication(
    val publication: direction.Publication,
    val resources: ReadiumBookSession,
    val profile: PublicationProfile,
    val contentSignature: String
)
