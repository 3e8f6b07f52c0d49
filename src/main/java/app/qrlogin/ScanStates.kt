package app.qrlogin

/** Before the camera permission is settled: nothing is scanned yet. */
data object Initial : QrScanState

/** The camera preview is open and frames are decoded. */
data object Scanning : QrScanState

/** A code was read and is being checked with the server. */
data object Processing : QrScanState

/** The camera could not be opened or failed while previewing. */
data object CameraError : QrScanState
