package app.qrlogin

/** Confirmation state holding the [profile] to confirm. */
data class Confirm(
  val profile: QrAccountProfile,
) : QrScanState
