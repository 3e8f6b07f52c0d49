/*
 * Serializable value pairing an integer version with its configuration string.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
data class CftConfig(
    val version: Int,
    val config: String
)
