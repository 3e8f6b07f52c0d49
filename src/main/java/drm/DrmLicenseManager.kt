package drm

import bundle.ValueBundle
import com.pelnetec.talnenia.drm.DrmConfig
import handlers.DefaultHandlers
import repository.LicenseRepository
import sdkclient.DrmSdkV2
import tasks.PendingLicenseTask
import java.io.File
import java.net.URI
import java.util.Locale
import java.util.concurrent.CancellationException

class DrmLicenseManager(config: ValueBundle, val dependencyProvider: Function0<*>) {

    @Volatile
    lateinit var sdk: () -> DrmSdkV2
    val licenseIndex = TrialGate(0)
    val authProvider = AuthProvider(licenseIndex)
    val lockHolder = DrmLicenseLockHolder()
    val fileStore: DrmLicenseStore
    val licenseRepository: LicenseRepository

    init {
        val drmConfig = config.third as DrmConfig
        val clientKey = config.second as String
        fileStore = DrmLicenseStore(
            rootDir = File(config.first as File, "drm/v2/licenses"),
            drmConfig = drmConfig,
            clientKey = clientKey,
            cleanupHook = lockHolder
        )
        licenseRepository = LicenseRepository(drmConfig, clientKey, lockHolder, 10)
    }

    @Volatile
    var stateUpdater: Function2<*, *, *> = DefaultHandlers(23)
    val retryPolicy = RetryPolicy(ManagerCallback(this, 0))
    /**
     * Each lazy value is built on first access, not during construction.
     */
    val lazyApi = lazy(ManagerInitializer(this, 0))
    val lazyRequester = lazy(ManagerInitializer(this, 1))
    var onFailure: Function2<*, *, *> = DefaultHandlers(24)
    val requestFactory = ValueBundle(licenseIndex, licenseRepository, ManagerCallback(this, 1), 9)
    val lazyCache = lazy(ManagerInitializer(this, 2))

    fun getEnvironment(): String {
        // Lowercasing with Locale.ROOT keeps host matching independent of the device locale. A URL
        // without a host, or any unlisted host, maps to "prod".
        val host = URI(sdk.invoke().config.baseUrl()).host?.lowercase(Locale.ROOT)
        return when (host) {
            "bookapi.test.example" -> "test"
            "bookapi.dev.example" -> "dev"
            else -> "prod"
        }
    }

    suspend fun verify(
        resourceId: String,
        kind: String,
        useCache: Boolean
    ): Any? {
        // A resource with no known account cancels instead of issuing a request.
        val account = licenseIndex.createTicket(resourceId, kind, "", null)
            ?: throw CancellationException("DRM 制品请求缺少账号")
        return (lazyRequester.value as DownloadSession).request(
            resourceId,
            kind,
            useCache,
            PendingLicenseTask(this, account, resourceId, null, 1),
            AccountCallback(this, account, 1)
        )
    }

    companion object {
        @JvmField
        val sharedCache = LinkedHashMap<Any?, Any?>()
    }
}
