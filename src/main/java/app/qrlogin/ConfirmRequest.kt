package app.qrlogin

/**
 * Request to confirm the given [profile].
 *
 * @property profile The profile to confirm.
 */
data class ConfirmRequest(
  val profile: QrAccountProfile,
) : QrScanState
