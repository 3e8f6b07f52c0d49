package app.tts4

import android.app.Application
import app.holder.ReaderStoreBridge
import app.integrity.AppStartupState

/**
 * Holds the app's SDK runtime, the central object the screens reach their services through.
 * [initialize] sets it up once the user has agreed to the privacy policy; before that
 * [requireSdk] throws UninitializedPropertyAccessException, which callers that may run first
 * (the splash, the SSO entry) catch to initialize on demand.
 */
object SdkInitializer {

    private lateinit var sdk: SdkRuntime

    @JvmStatic
    fun requireSdk(): SdkRuntime = sdk

    @JvmStatic
    fun currentSdkRuntime(): SdkRuntime = sdk

    /** The SDK runtime, as [requireSdk] (account, settings, services). */
    @JvmStatic
    fun core(): SdkRuntime = sdk

    /**
     * The user's data manager: the user repository (notes, resources) in first and the SDK's
     * database wrapper (the signed-in user's download records) in second. Made on first use, once
     * the runtime is set up; before that it throws like [requireSdk].
     */
    private val dataManager: ReaderStoreBridge by lazy {
        ReaderStoreBridge(sdk.userRepository, sdk.core.databaseWrapper)
    }

    @JvmStatic
    fun requireDataManager(): ReaderStoreBridge = dataManager

    /** The data manager, as [requireDataManager]; the name most callers use. */
    @JvmStatic
    fun createSdkConfig(): ReaderStoreBridge = dataManager

    /** The data manager, as [requireDataManager]. */
    @JvmStatic
    fun api(): ReaderStoreBridge = dataManager

    /** The data manager, as [requireDataManager]. */
    @JvmStatic
    fun repository(): ReaderStoreBridge = dataManager

    /** The DRM licence manager (licence index, licence store), as [core.AppComponents.licenseManager]. */
    @JvmStatic
    fun createNetworkClient(): drm.DrmLicenseManager = core.AppComponents.licenseManager()

    /** Sets up the SDK runtime for [app]; a second call keeps the runtime already set up. */
    @JvmStatic
    @Synchronized
    fun initialize(app: Application) {
        if (!::sdk.isInitialized) {
            sdk = SdkRuntime(app)
        }
        AppStartupState.markInitialized()
    }
}
