package app.license

import app.entity.DownloadTask
import drm.EpochBlockingRunner
import java.io.File

/**
 * What a migration needs to write a book's licence file: the download record the licence belongs
 * to (null when the device has none), the runner that reaches the download repository, and the
 * folder the licence is written into.
 */
class LicenseContext(
    val deviceKey: DownloadTask?,
    val runner: EpochBlockingRunner?,
    val directory: File?,
)
