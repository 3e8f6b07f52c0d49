/*
 * Builds the DRM v2 licence store in the "drm/v2/licenses" folder under the directory taken from
 * the config bundle. The bundle's first value is the root directory, the second the client key and
 * the third the config, and any mismatch fails its cast. The store shares the manager's lock
 * holder.
 */
package drm

import bundle.ValueBundle
import com.pelnetec.talnenia.drm.LicenseVault as DrmConfig
import handlers.DefaultHandlers
import app.tts4.SdkRuntime as DrmSdkV2
import java.io.File
import java.net.URI
import java.util.Locale

class DrmLicenseManager(config: ValueBundle, val dependencyProvider: Function0<*>) {

    /**
     * Must be assigned before getEnvironment runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    lateinit var sdk: () -> DrmSdkV2
    val licenseIndex = TrialGate(0)
    val lockHolder = DrmLicenseLockHolder()
    val fileStore: DrmLicenseStore

    init {
        val drmConfig = config.third as DrmConfig
        val clientKey = config.second as String
        fileStore = DrmLicenseStore(
            rootDir = File(config.first as File, "drm/v2/licenses"),
            drmConfig = drmConfig,
            clientKey = clientKey,
            cleanupHook = lockHolder
        )
    }

    @Volatile
    var stateUpdater: Function2<*, *, *> = DefaultHandlers(23)
    var onFailure: Function2<*, *, *> = DefaultHandlers(24)
    val lazyCache = lazy(ManagerInitializer(this, 2))

    fun getEnvironment(): String {
        // A base URL without a host, or with any host other than the two listed, maps to "prod".
        val host = URI(sdk.invoke().config.baseUrl()).host?.lowercase(Locale.ROOT)
        return when (host) {
            "bookapi.test.example" -> "test"
            "bookapi.dev.example" -> "dev"
            else -> "prod"
        }
    }

    companion object {
        @JvmField
        val sharedCache = LinkedHashMap<Any?, Any?>()
    }
}
