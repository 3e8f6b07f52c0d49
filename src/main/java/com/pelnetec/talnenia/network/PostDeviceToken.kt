/*
 * Serializable request body pairing a device token with an integer granted value.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding requires both keys.
 */
@Serializable
data class PostDeviceToken(
    val deviceToken: String,
    val granted: Int
)
