package drm

import bundle.ValueBundle
import repository.LicenseRepository
import tasks.PendingLicenseTask
import java.util.concurrent.CancellationException

/**
 * Members of DrmLicenseManager that nothing in the app calls; moved out unchanged: they need classes that exist
 * nowhere (AuthProvider, RetryPolicy, ManagerCallback, ManagerInitializer kinds 0 and 1, tasks.PendingLicenseTask,
 * AccountCallback, a DownloadSession with request(...)).
 */
private class DrmLicenseManagerPending {
    // licenseRepository (moved by H147): its only readers are DrmCipher modes 1/2 (loadArtifact,
    // loadCachedArtifact), which nothing builds; repository.LicenseRepository exists nowhere.
    // The declaration, then its line from init (drmConfig and clientKey are init's locals):
    val licenseRepository: LicenseRepository
        licenseRepository = LicenseRepository(drmConfig, clientKey, lockHolder, 10)
    val authProvider = AuthProvider(licenseIndex)
    val retryPolicy = RetryPolicy(ManagerCallback(this, 0))
    /**
     * Each lazy value is built on first access, not during construction.
     */
    val lazyApi = lazy(ManagerInitializer(this, 0))
    val lazyRequester = lazy(ManagerInitializer(this, 1))
    val requestFactory = ValueBundle(licenseIndex, licenseRepository, ManagerCallback(this, 1), 9)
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

}
