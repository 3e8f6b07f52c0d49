/*
 * Immutable value pairing a resource href with two boolean classification flags.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class ReaderProfileResource(
    val href: String,
    val isEligibleBodyPage: Boolean,
    val usesEpub2FixedLayoutContract: Boolean,
)
