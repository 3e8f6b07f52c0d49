/*
 * Holds a confirmation result string for kotlinx.serialization, empty by default.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable
data class QrLoginConfirmData(
    val confirmResult: String = "",
)
