/*
 * Serializable pairing of an integer weight with a URL string.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
data class WeightedUrl(
    val weight: Int,
    val url: String,
)
