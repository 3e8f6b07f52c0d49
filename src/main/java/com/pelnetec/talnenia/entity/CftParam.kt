/*
 * Serializable wrapper for one string, encoded under the short field name "p".
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CftParam(
    @SerialName("p")
    val param: String
)
