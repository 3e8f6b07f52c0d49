package app.entity

import kotlinx.serialization.Serializable

/**
 * What scanning a login QR code returns: the [accounts] that may confirm the login and the
 * [confirmToken] to confirm it with. Both are empty when absent.
 */
@Serializable(with = QrLoginScanDataSerializer::class)
data class QrLoginScanData(
    val accounts: List<QrLoginAccount> = emptyList(),
    val confirmToken: String = "",
) {
    companion object
}
