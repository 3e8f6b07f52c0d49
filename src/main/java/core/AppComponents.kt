package core

import app.sync3.ShelfRepository
import app.tts4.SdkInitializer
import bundle.ValueBundle
import com.pelnetec.talnenia.drm.LicenseVault
import drm.DrmLicenseManager

/** App-wide components that screens reach without a reference to the SDK runtime. */
object AppComponents {

    /** The user's shelf repository, looked up from the SDK runtime when first read. */
    @JvmStatic
    fun shelfHolder(): Lazy<ShelfRepository> = lazy { SdkInitializer.requireSdk().userRepository }

    /**
     * The DRM licence manager, one per process, over the app's no-backup files (kept out of backups)
     * and sealed with the keystore key "talnenia_drm_v2_record_v1". No device-binding secret is
     * supplied here, so whatever needs one fails instead of passing.
     */
    private val drmLicenseManager: DrmLicenseManager by lazy {
        val context = SdkInitializer.requireSdk().context
        val root = context.noBackupFilesDir.canonicalFile
        DrmLicenseManager(ValueBundle(root, context.packageName, LicenseVault(3, "talnenia_drm_v2_record_v1"), 10)) { null }
            .also { it.sdk = SdkInitializer::requireSdk }
    }

    @JvmStatic
    fun licenseManager(): DrmLicenseManager = drmLicenseManager
}
