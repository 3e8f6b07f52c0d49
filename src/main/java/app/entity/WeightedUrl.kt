/*
 * Serializable pair of an integer weight and a URL string.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class WeightedUrl(
    val weight: Int,          // 权重值
    val url: String           // 地址
)
