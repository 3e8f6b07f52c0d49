/*
 * Holds a QR login account's three identifiers, and its toString masks userId and
 * sourceDeviceSessionId as asterisks.
 */
package app.entity

import kotlinx.serialization.Serializable

@Serializable(with = QrLoginAccountSerializer::class)
data class QrLoginAccount(
    val sourceAppId: String,
    val userId: String,
    val sourceDeviceSessionId: String
) {
    companion object {}

    override fun toString(): String =
        "QrLoginAccount(sourceAppId=$sourceAppId, userId=***, sourceDeviceSessionId=***)"
}
