package app.qrlogin

/**
 * A state of the QR login screen. It is the same type as [PermissionResult]: the screen's view model
 * holds both the permission outcomes and the scan and confirm states in one field, and
 * QrLoginActivity.updateState takes them all as a PermissionResult.
 */
typealias QrScanState = PermissionResult
