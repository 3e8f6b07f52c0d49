/*
 * A plain serializable pair of two required strings.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class CftParam(val param: String, val opaqueVerifier: String)
