/*
 * Pairs a cached string with its expiry value, both serializable together.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
data class CachedString(
    val expiredIn: Long,
    val string: String,
)
