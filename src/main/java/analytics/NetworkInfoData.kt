/*
 * Pairs a network type with a carrier name as a serializable value.
 */
package analytics

import kotlinx.serialization.Serializable

@Serializable
data class NetworkInfoData(
    val networkType: String,
    val carrier: String
)
